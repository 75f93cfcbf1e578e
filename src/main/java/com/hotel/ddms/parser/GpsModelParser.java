/*
 * Turns content text into a BaseModel; the one method returns null for any input.
 */
package com.hotel.ddms.parser;

import com.infrastructure.models.BaseModel;

public class GpsModelParser {
    public static BaseModel parser(String content){
        return null;
    }
}
