// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

/**
 * The handler of one path. It returns an envelope (a map) or a ready Reply, or throws ApiError
 * to refuse.
 */
interface Route {
    Object handle(Req r) throws Exception;
}
