/*
 * Holds a page's field layout as segments, each a FieldItemList, and converts it to and from one
 * string. In that string "," separates segments and "|" separates fields, as in "#1|2,-3|4".
 * SegmentListAdapter lets Gson read and write a SegmentList as that JSON string instead of as an
 * array.
 */
package com.garnebex.djcore.data.titletable;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garnebex.djcore.util.DjHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SegmentList extends ArrayList<FieldItemList> {

    /**
     * Returns false only for a null or empty whole string. Segments that FieldItemList rejects are
     * skipped: the empty middle part of "1,,2" is dropped, leaving two segments.
     */
    private boolean parse( String strFeidIDs ) {
        if ( DjHelper.isNullOrEmpty( strFeidIDs ) ) {
            return false;
        }

        String[] items = strFeidIDs.split(",");
        for ( String item : items ) {
            FieldItemList fiList = new FieldItemList();
            if ( fiList.parse( item ) ) {
                this.add( fiList );
            }
        }

        return true;
    }

    /**
     * Joins each segment's own "|" text with ",". A list holding [fixed 1, 2] and [hidden 3] gives
     * "#1|2,-3".
     */
    private String serialize2() {
        String[] items = new String[ this.size() ];
        for ( int i=0; i<this.size(); i++ ) {
            FieldItemList fiList = this.get( i );
            String s = fiList.serialize();
            items[i] = s;
        }
        return TextUtils.join( ",", items );
    }

    @Override
    public String toString() {
        return serialize2();
    }

    public static class SegmentListAdapter implements JsonDeserializer, JsonSerializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return readSegments( json, typeOfT, context );
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return writeSegments( (SegmentList)src, typeOfSrc, context );
        }


        public SegmentList readSegments(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            // An empty string makes parse return false. This method then returns null, and the
            // style's segments end up null.
            String sSegs = json.getAsString();
            SegmentList segs = new SegmentList();
            if ( ! segs.parse( sSegs ) )
                return null;

            return segs;
        }

        public JsonElement writeSegments( SegmentList segments, Type typeOfT, JsonSerializationContext context ) {
            String str = segments.toString();
            return new JsonPrimitive( str );
        }

    }
}
