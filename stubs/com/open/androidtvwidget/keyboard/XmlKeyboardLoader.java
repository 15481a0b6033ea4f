/*
 * Stand-in for the TV widget library (com.open.androidtvwidget.keyboard.XmlKeyboardLoader), which no
 * registry serves. Own code written from its callers (SkbPool): reads a keyboard layout from the XML
 * resource the caller names (context.getResources().getXml(id), e.g. a file under res/xml/).
 *
 * Layout format (element and attribute names without a namespace):
 *
 *   <keyboard>
 *       <row>
 *           <key label="A" code="65" />
 *           <key label="B" code="66" />
 *       </row>
 *       <row>
 *           <key label="删除" code="67" />
 *       </row>
 *   </keyboard>
 *
 *   <row>  starts a new row of keys, top row first.
 *   <key>  one key, left to right: label = the text shown (plain text), code = a decimal key code
 *          (0 when left out). A key before the first <row> opens a row of its own.
 * Other elements are skipped. A layout that does not parse gives null.
 */
package com.open.androidtvwidget.keyboard;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class XmlKeyboardLoader {

    private static final String TAG = "XmlKeyboardLoader";

    private static final String TAG_ROW = "row";
    private static final String TAG_KEY = "key";
    private static final String ATTR_LABEL = "label";
    private static final String ATTR_CODE = "code";

    private final Context mContext;

    public XmlKeyboardLoader(Context context) {
        mContext = context;
    }

    public SoftKeyboard loadKeyboard(int resourceId) {
        SoftKeyboard softKeyboard = new SoftKeyboard();
        XmlResourceParser parser = mContext.getResources().getXml(resourceId);
        try {
            int event = parser.next();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if (TAG_ROW.equals(parser.getName())) {
                        softKeyboard.addRow();
                    } else if (TAG_KEY.equals(parser.getName())) {
                        softKeyboard.addKey(readKey(parser));
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            Log.e(TAG, "loadKeyboard " + resourceId + " : " + e);
            return null;
        } finally {
            parser.close();
        }
        return softKeyboard;
    }

    private SoftKey readKey(XmlResourceParser parser) {
        String label = "";
        int code = 0;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            if (ATTR_LABEL.equals(name)) {
                label = parser.getAttributeValue(i);
            } else if (ATTR_CODE.equals(name)) {
                code = Integer.parseInt(parser.getAttributeValue(i).trim());
            }
        }
        return new SoftKey(label, code);
    }
}
