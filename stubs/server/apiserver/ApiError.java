// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

/**
 * A refusal: the request is answered with this code and message in the envelope, as the app's
 * server does (for example 7071 for a wrong password, 9081 for a wrong SMS code).
 */
class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
