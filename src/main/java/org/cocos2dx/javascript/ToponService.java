/*
 * Parses an XML stream into a list of ToponInfo with a pull parser. A params start tag creates the
 * list, and each param start tag creates a ToponInfo named by its first attribute. The text of an
 * id element becomes that entry's id, and the param end tag appends the entry to the list. The
 * method returns null when no params tag appears, and parser exceptions propagate to the caller.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ToponService {
    public static List<ToponInfo> getInfoFromXML(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(is, "utf-8"); //设置输入流 并指明编码方式
        int eventType = parser.getEventType(); //得到事件类型
        ToponInfo info = null;
        List<ToponInfo> infos = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // A second params tag would replace the list and drop the entries collected so
                    // far.
                    if ("params".equals(parser.getName())) { //判断开始标签元素是否是params
                        infos = new ArrayList<ToponInfo>();
                    } else if ("param".equals(parser.getName())) {
                        info = new ToponInfo();
                        // Takes the first attribute whatever its name, so <param name="x"> yields
                        // "x".
                        info.setName(parser.getAttributeValue(0));
                    } else if (("id".equals(parser.getName()))) {
                        // nextText leaves the parser on the id end tag, so the next() call
                        // continues after that element.
                        info.setId(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("param".equals(parser.getName())) {
                        infos.add(info);
                        info = null;
                    }
                    break;
            }

            //进入下一个元素并触发相应事件
            eventType = parser.next();
        }
        Log.e("获取XML配置文件", "XML配置文件输出来的信息为"+infos);
        return infos;
    }
}
