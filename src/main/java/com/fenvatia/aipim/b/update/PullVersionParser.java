/*
 * Reads an update description in XML from a stream into one VersionEntity by walking the
 * pull-parser events once. An upgrade start tag creates the entity, and the text of each known
 * child tag is copied into it. Citem texts collect in the shared content list, which is handed to
 * the entity when the Content tag closes. The stream is read as UTF-8, and the result stays null
 * when no upgrade tag appears.
 */
package com.fenvatia.aipim.b.update;

import android.util.Xml;

import com.fenvatia.aipim.m.entity.VersionEntity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 功能:解析版本号服务器端的数据接口 to resolved xml version data
 */
public class PullVersionParser {
    /**
     * Holds the Citem texts between the Content start and end tags. A new list replaces it each
     * time a Content tag opens, so only items after the latest Content start are collected.
     */
    List<String> content;

    /**
     * xml 数据转换 explanation of xml data resolve
     */
    public VersionEntity parse(InputStream is) throws Exception {

        VersionEntity version = null;
        // 由android.util.Xml创建一个XmlPullParser实例 (Create a new XmlPullParser)
        XmlPullParser parser = Xml.newPullParser();

        // 设置输入流 (Set the input source)
        parser.setInput(is, "UTF-8");

        int eventType = parser.getEventType();

        // 循环，直到文件结束跳出循环 (Circulation, until the end of the documents out loop) .
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                // For field tags, next() steps onto the element's text so getText() returns its
                // value, and the loop's own next() then moves past it. The setter branches expect
                // an upgrade tag to have opened first, and Citem expects a Content tag before it.
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("upgrade")) {
                        version = new VersionEntity();
                    } else if (parser.getName().equals("VersionCode")) {
                        eventType = parser.next();
                        version.setVersionCode(parser.getText());
                    } else if (parser.getName().equals("VersionName")) {
                        eventType = parser.next();
                        version.setVersionName(parser.getText());
                    } else if (parser.getName().equals("Mandatory")) {
                        eventType = parser.next();
                        version.setMandatory(parser.getText());
                    } else if (parser.getName().equals("Content")) {
                        eventType = parser.next();
                        content = new ArrayList<String>();
                    } else if (parser.getName().equals("Citem")) {
                        eventType = parser.next();
                        content.add(parser.getText());
                    } else if (parser.getName().equals("DownloadUrl")) {
                        eventType = parser.next();
                        version.setDownloadUrl(parser.getText());
                    } else if (parser.getName().equals("Size")) {
                        eventType = parser.next();
                        version.setSize(parser.getText());
                    } else if (parser.getName().equals("Date")) {
                        eventType = parser.next();
                        version.setDate(parser.getText());
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // The collected list is attached only at the end of Content, after all its
                    // Citem entries have been added.
                    if (parser.getName().equals("Content")) {
                        version.setContent(content);
                    }
                    break;

            }

            eventType = parser.next();
        }

        return version;
    }
}
