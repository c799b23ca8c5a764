/*
 * Parses XML from an InputStream with DOM. parseXml pulls a courseware URL from the root's direct
 * children, and parseWorkDetails builds one WorkDetailBean per work element. Both methods get
 * their factory from newFactory, which turns off external general and parameter entities. The
 * class keeps no state, and parse errors reach the caller as exceptions.
 */
package com.calmevex.stu.bean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseXmlService {

    // 创建不解析外部实体的dom解析工厂，不支持的特性忽略
    private static DocumentBuilderFactory newFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Each feature is set in its own try block, so a factory that rejects the first still gets
        // the second; a rejected feature is ignored and parsing goes on.
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        return factory;
    }

    public HashMap<String, String> parseXml(InputStream inputStream) throws Exception {
        /*将解析作业xml获取到返回给主界面的值
        * key：KJUrl:课件路径
        *value: 对应key的值
        * */
        HashMap<String, String> workVersionInfo = new HashMap<>();

        // 创建dom解析工厂
        DocumentBuilderFactory factory = newFactory();
        // 创建dom解析器
        DocumentBuilder builder = factory.newDocumentBuilder();
        // 将xml文件加载到内存DOM树
        Document document = builder.parse(inputStream);
        // 获得根元素节点
        Element element = document.getDocumentElement();

        // 获取根节点的子节点内容 children为NodeLIst类型
        NodeList children = element.getChildNodes();
        // Only the root's direct children are scanned, so a deeper h5CoursewareUrl is missed. Text
        // nodes fail the ELEMENT_NODE check. A repeat overwrites KJUrl, so
        // <root><h5CoursewareUrl>a</h5CoursewareUrl></root> gives {KJUrl=a}, and no match gives an
        // empty map.
        for (int i = 0; i < children.getLength(); i++) {
            // child为NodeList中的Node类型
            Node child = children.item(i);
            // 找到h5CoursewareUrl节点
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if ("h5CoursewareUrl".equals(children.item(i).getNodeName())) {
                    workVersionInfo.put("KJUrl", children.item(i).getTextContent());
                }
            }
        }
        return workVersionInfo;
    }

    //解析学习作业内容
    public List<WorkDetailBean> parseWorkDetails(InputStream inputStream) throws Exception {

        List<WorkDetailBean> workDetails = new ArrayList<WorkDetailBean>();
        // 创建dom解析工厂
        DocumentBuilderFactory factory = newFactory();
        // 创建dom解析器
        DocumentBuilder builder = factory.newDocumentBuilder();
        // 将xml文件加载到内存DOM树
        Document document = builder.parse(inputStream);
        // 获得所有work节点
        NodeList nodeList = document.getElementsByTagName("work");
        // Finds work elements at any depth, in document order. Each one adds exactly one bean,
        // even when it has no recognised children.
        for (int i = 0; i < nodeList.getLength(); i++) {
            NodeList work = nodeList.item(i).getChildNodes();
            WorkDetailBean workDetail = new WorkDetailBean();
            // Child names must match exactly. Text nodes are named #text and fall through unused,
            // and a repeated child name keeps its last value.
            for (int j = 0; j < work.getLength(); j++) {
                Node detail = work.item(j);
                if ("image".equals(detail.getNodeName())) {
                    workDetail.image = detail.getTextContent();
                } else if ("audioQuestion".equals(detail.getNodeName())) {
                    workDetail.audioQuestion = detail.getTextContent();
                } else if ("audioAnswer".equals(detail.getNodeName())) {
                    workDetail.audioAnswer = detail.getTextContent();
                } else if ("question".equals(detail.getNodeName())) {
                    workDetail.question = detail.getTextContent();
                } else if ("answer".equals(detail.getNodeName())) {
                    workDetail.answer = detail.getTextContent();
                } else if ("sentence".equals(detail.getNodeName())) {
                    // Boolean.valueOf gives true only for the text true in any letter case, so
                    // padded text such as " true " gives false.
                    workDetail.sentence = Boolean.valueOf(detail.getTextContent());
                }
            }
            workDetails.add(workDetail);
        }
        return workDetails;
    }
}
