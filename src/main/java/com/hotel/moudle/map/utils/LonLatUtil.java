/*
 * Converts coordinates between decimal degrees and the EXIF rational text form "d/1,m/1,s/1", and
 * reads, writes or copies GPS, date and orientation tags in image files through ExifInterface.
 * decimalToDMS feeds writeLatLonIntoJpeg, and pointToLatlong parses that form back, reached
 * through getDoubleTypeLatlon when a string holds a slash. The file operations swallow I/O errors,
 * so a failed write goes unreported and getImageInfo can return a partly filled model.
 */
package com.hotel.moudle.map.utils;

import android.media.ExifInterface;

import com.hotel.moudle.map.model.ImageInfoModel;
import com.huaerlala.cu.utils.DateUtils;
import com.infrastructure.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class LonLatUtil {


    /**
     * 十进制经纬度转为度分秒格式
     */
    public static String decimalToDMS(double latitudeNumber) {
        // Each part is truncated, not rounded, and the sign stays only on the degrees. Example:
        // 31.5125 gives degrees 31, then 0.5125*60 = 30.75 gives minutes 30, then 0.75*60 = 45
        // gives seconds 45, so "31/1,30/1,45/1"; -31.5125 gives "-31/1,30/1,45/1".
        String degrees = String.valueOf((int) latitudeNumber);
        latitudeNumber = latitudeNumber % 1;
        latitudeNumber = latitudeNumber * 60;
        String minutes = String.valueOf((int) latitudeNumber);
        if (Integer.parseInt(minutes) < 0) {
            minutes = Integer.parseInt(minutes) * (-1) + "";
        }
        double seconds = latitudeNumber % 1;
        seconds = seconds * 60;
        int secondNum = (int) (seconds);
        String second = String.valueOf(secondNum);
        if (Integer.parseInt(second) < 0) {
            second = Integer.parseInt(second) * (-1) + "";
        }
        return degrees + "/1," + minutes + "/1," + second + "/1";
    }

    /**
     * 字符串转Double
     */
    public static Double pointToLatlong(String point) {
        Double latlng = 0.0D;
        if (StringUtils.isEmpty(point)) {
            return latlng;
        }
        String[] pointAttr;
        // Both separators become "_", so "31/1,30/1,4500/100" turns into "31_30_4500_100" and
        // splits into degrees, minutes, seconds and the seconds' denominator; degrees and minutes
        // must carry the denominator 1 or the parts shift.
        point = point.replaceAll("/1,", "_");
        point = point.replaceAll("/", "_");
        pointAttr = point.split("_");

        if (pointAttr != null && pointAttr.length >= 0) {
            //经纬度值
            Double lng = 0.0D;
            Double minute = 0.0D;
            Double second = 0.0D;

            try {
                // Within the array the left test is false and the part is parsed; a shorter array
                // throws ArrayIndexOutOfBoundsException, which the return in finally discards, so
                // "31_30_45" yields the parts read so far.
                lng = pointAttr.length <= 0 && StringUtils.isEmpty(pointAttr[0])
                        ? latlng : Double.valueOf(pointAttr[0]);
                minute = pointAttr.length <= 1 && StringUtils.isEmpty(pointAttr[1])
                        ? latlng : Double.valueOf(pointAttr[1]);
                second = pointAttr.length <= 2 && StringUtils.isEmpty(pointAttr[2])
                        ? latlng : Double.valueOf(pointAttr[2]);
                if (!(pointAttr.length <= 3 && StringUtils.isEmpty(pointAttr[3]))) {
                    // In the example above, seconds become 4500/100 = 45.
                    second = second / Double.valueOf(pointAttr[3]);
                }
            } catch (NumberFormatException nfe) {
                // Any unparsable part resets all three parts, so the method returns 0.
                nfe.printStackTrace();
                //格式错误时结果为0
                lng = latlng;
                minute = latlng;
                second = latlng;
            } finally {
                //其他异常时按已解析的部分计算
                if (lng < 0D) {
                    return (Math.abs(lng) + minute / 60 + second / 60 / 60) * (-1);
                }
                return lng + minute / 60 + second / 60 / 60;
            }
        }

        return latlng;
    }


    /**
     * @param latlon 经纬度
     */
    public static Double getDoubleTypeLatlon(String latlon) {
        // Empty input gives 0; a slash marks the EXIF rational form, and any other text is parsed
        // as a plain decimal, throwing NumberFormatException if it is not a number.
        if (StringUtils.isEmpty(latlon)) {
            return 0.0D;
        }

        if (latlon.indexOf('/') != -1) {
            return pointToLatlong(latlon);
        }

        return Double.valueOf(latlon);
    }

    /**
     * 往Jpeg图片中写入经纬度信息
     *
     * @param path 要写入信息的图片路径
     * @param lat  要写入的纬度信息
     * @param lon  要写入的经度信息
     */
    public static void writeLatLonIntoJpeg(String path, double lat,
                                           double lon, String latLatitudeRef, String lonLatitudeRef,
                                           String dateTime) {
        // A missing file is skipped silently, and any exception, including a failed save, is
        // ignored.
        File file = new File(path);
        if (!file.exists()) return;
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            // The existing capture time is read before writing so it is kept; only an image
            // without one gets the caller's dateTime, or the current time in the EXIF "yyyy:MM:dd
            // HH:mm:ss" layout when that is null.
            String tagDateValue = exif.getAttribute(ExifInterface.TAG_DATETIME);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, decimalToDMS(lat));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latLatitudeRef);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, decimalToDMS(lon));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lonLatitudeRef);
            if (tagDateValue == null) {
                if (dateTime == null) {
                    exif.setAttribute(ExifInterface.TAG_DATETIME, DateUtils.dateFormat(new Date(), "yyyy:MM:dd HH:mm:ss"));
                } else {
                    exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
                }
            }
            exif.saveAttributes();
        } catch (Exception e) {

        }

    }

    /**
     * 获取图像信息
     */
    public static ImageInfoModel getImageInfo(String path) {
        // Tag values are stored as the raw EXIF strings, unconverted; the reference tags go into
        // setLatitude and setLongitude and the date into setData.
        ImageInfoModel model = new ImageInfoModel();
        try {
            ExifInterface exif = new ExifInterface(path);
            String tagLatitudeValue = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String tagLongitudeValue = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String tagDateValue = exif.getAttribute(ExifInterface.TAG_DATETIME);
            String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            model.setLat(tagLatitudeValue);
            model.setLon(tagLongitudeValue);
            model.setLatitude(latitudeRef);
            model.setLongitude(longitudeRef);
            model.setData(tagDateValue);
            // Only the three rotation tags map to angles; normal, mirrored and unknown
            // orientations all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    model.setOrientation(0);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    model.setOrientation(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    model.setOrientation(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    model.setOrientation(270);
                    break;
                default:
                    model.setOrientation(0);
                    break;
            }
        } catch (IOException e) {
            // On IOException the model is returned with whatever was set before the failure.
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 设置Exif经纬度
     *
     * @param dstPath
     * @param srcPath
     */
    public static void setExifInterface(String dstPath, String srcPath) {
        // The destination file must exist; each tag is copied only when the source has a non-empty
        // value, so otherwise the destination keeps its own.
        File file = new File(dstPath);
        if (!file.exists()) return;
        try {
            ExifInterface dstExif = new ExifInterface(dstPath);
            ExifInterface srcExif = new ExifInterface(srcPath);
            if (!StringUtils.isEmpty(srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE))) {
                dstExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
            }
            if (!StringUtils.isEmpty(srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))) {
                dstExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
            }
            if (!StringUtils.isEmpty(srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE))) {
                dstExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
            }
            if (!StringUtils.isEmpty(srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))) {
                dstExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
            }
            if (!StringUtils.isEmpty(srcExif.getAttribute(ExifInterface.TAG_DATETIME))) {
                dstExif.setAttribute(ExifInterface.TAG_DATETIME, srcExif.getAttribute(ExifInterface.TAG_DATETIME));
            }
            if (!StringUtils.isEmpty(srcExif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                dstExif.setAttribute(ExifInterface.TAG_ORIENTATION, srcExif.getAttribute(ExifInterface.TAG_ORIENTATION));
            }
            dstExif.saveAttributes();
            getImageInfo(dstPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
