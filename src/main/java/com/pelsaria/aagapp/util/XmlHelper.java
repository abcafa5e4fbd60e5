/*
 * Turns XML replies into app data. Each public method parses the string with getDocument, takes
 * every element with one tag name, and reads the first descendant of each expected child name as
 * text through getCharacterDataFromElement. From these it builds Category, Articles or
 * ComponentFields lists, plain string arrays, or schedule rows written through DataBaseHelper. The
 * list builders report per-item progress to an optional Download object and skip that step when it
 * is null. A missing required child hands null to the text reader, which throws. Some optional
 * tags, such as dates, the date format and ordering, are checked first and given defaults.
 */
package com.pelsaria.aagapp.util;

import android.content.Context;

import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.core.Download;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlHelper {

    /*
    getDocument This method returns the parsed XML String data from the caller method
    @param xmlData is the XML string data send by the caller method
    returns : The Parsed Document after XML string has been parsed
    */
    private static Document getDocument(String xmlData) {
        // Any parse or encoding failure is swallowed and yields null. Only getCategoryList and
        // getScheduleList check for this; the other callers dereference the result directly.
        Document doc = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations where the parser supports it, to keep external entities out
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
            }
            DocumentBuilder builder = dbFactory.newDocumentBuilder();
            // The string is parsed as characters, so an encoding named in the XML declaration
            // does not decode it a second time.
            doc = builder.parse(new InputSource(new StringReader(xmlData)));
        } catch (Exception ex) {
        }
        return doc;
    }

    /*
    getCharacterDataFromElement returns the data for 'NODE CHILD NODE' element (<xyz>abc</xyz>) xml tags tags, where xyz and abc are parameters
    @param e is the element in the XML which is checked for caharacter data content for example authToken
    returns : The String value inside the particular element tag e.g. abc in <xyz>abc</xyz>
    */
    private static String getCharacterDataFromElement(Element e) {
        // The text of all character-data children is joined. If the element is empty, or starts
        // with a nested element, the result is the "?" sentinel. A null element throws a
        // NullPointerException.
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            StringBuilder data = new StringBuilder();
            // CDATA sections and XML comments are also CharacterData, so their text is joined in
            // as well; nested elements between text runs are skipped, so <t>A<b/>B</t> gives "AB".
            for (; child != null; child = child.getNextSibling())
                if (child instanceof CharacterData)
                    data.append(((CharacterData) child).getData());
            return data.toString();
        }
        return "?";
    }

    /*
    Same function as above but in this we are returning a integer not String
    */
    private static int getCharacterDataFromElementInt(Element e) {
        // Only the first character-data child is parsed, so split text is not joined. Empty or
        // element-first content gives 0, and text that is not a plain integer, including one with
        // surrounding spaces, throws NumberFormatException.
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return Integer.parseInt(cd.getData());
        }
        return 0;
    }

    public static ArrayList<Category> getCategoryList(String xmlData, Download download) throws Exception {
        // Unparsable XML is turned into an exception here, before any element is read.
        Document doc = getDocument(xmlData);
        if (doc == null)
            throw new Exception("Doc Can't be null");

        // getElementsByTagName matches category elements at any depth, in document order; the
        // child lookups below likewise take the first matching descendant.
        NodeList nList = doc.getElementsByTagName("category");

        ArrayList<Category> cat_list = new ArrayList<Category>();
        int noOfCat = 0;
        // i holds the total used in the progress text, so a reply with 20 categories reports
        // "Downloading Categories: 1/20" up to "20/20".
        int i = nList.getLength();

        for (int temp = 0; temp < nList.getLength(); temp++) {
            int processed = temp + 1;
            if (download != null) {
                download.changeProgresBarStatusMsg("Downloading Categories: " + processed + "/" + i);
            }
            Element eElement = (Element) nList.item(temp);

            Element idElement;
            // A category without a category_id child passes null to the text reader, which throws
            // and aborts the whole list.
            idElement = (Element) eElement.getElementsByTagName("category_id").item(0);
            String category_id = getCharacterDataFromElement(idElement);

            Element parentIdElement;
            NodeList parentIdNodes = eElement.getElementsByTagName("parent_id");
            parentIdElement = (Element) parentIdNodes.item(0);
            String parent_id = getCharacterDataFromElement(parentIdElement);

            Element titleIdElement;
            NodeList titles = eElement.getElementsByTagName("title");
            titleIdElement = (Element) titles.item(0);
            String title = getCharacterDataFromElement(titleIdElement);

            Element iconpathIdElement;
            NodeList iconpath = eElement.getElementsByTagName("iconpath");
            iconpathIdElement = (Element) iconpath.item(0);
            String icon_path = getCharacterDataFromElement(iconpathIdElement);

            Element lastModifiedIdElement;
            NodeList last_mod = eElement.getElementsByTagName("last_modified_date");
            lastModifiedIdElement = (Element) last_mod.item(0);
            String last_modified_date = getCharacterDataFromElement(lastModifiedIdElement);

            Element sortOrderElement;
            // The sort order is taken from the child named default.
            NodeList sortorder1 = eElement.getElementsByTagName("default");
            sortOrderElement = (Element) sortorder1.item(0);
            String sortorder = getCharacterDataFromElement(sortOrderElement);

            Element widgetElement;
            NodeList widget1 = eElement.getElementsByTagName("widget");
            widgetElement = (Element) widget1.item(0);
            String widget = getCharacterDataFromElement(widgetElement);

            //mark the first 11 categories with parent 1 as favorites
            String favorites_selected;
            // parent_id must parse as an integer: the "?" sentinel or any other text throws
            // NumberFormatException out of the method. With 15 categories under parent 1, the
            // first 11 in document order get "1" and the last 4 get "0".
            if (Integer.parseInt(parent_id) == 1 && noOfCat < 11) {
                favorites_selected = "" + 1;//selected
                noOfCat++;
            } else
                favorites_selected = "" + 0;

            // The constructor takes the values in a different order than they are read: sort order
            // comes before the favourite flag, then the last-modified date and the widget.
            cat_list.add(new Category(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget));
        }
        return cat_list;
    }


    public static ArrayList<Articles> getArticleList(String xmlData, Download download) {
        Document doc = getDocument(xmlData);

        // The parsed document is used without a null check, so unparsable XML ends in a
        // NullPointerException here rather than an empty list.
        NodeList nList = doc.getElementsByTagName("article");

        ArrayList<Articles> articles_list = new ArrayList<Articles>();
        int i = nList.getLength();

        for (int temp = 0; temp < nList.getLength(); temp++) {
            int processed = temp + 1;
            if (download != null) {
                // Progress is reported as "Downloading Articles: n/total" for each article
                // element.
                download.changeProgresBarStatusMsg("Downloading Articles: " + processed + "/" + i);
            }
            Element eElement = (Element) nList.item(temp);

            Element idElement;
            NodeList id = eElement.getElementsByTagName("id");
            idElement = (Element) id.item(0);
            // The id, catid, title, introtext, fulltext, sortorder, last_modified_date and widget
            // children are required; a missing one throws and stops the whole list.
            String article_id = getCharacterDataFromElement(idElement);

            Element catidElement;
            NodeList catid = eElement.getElementsByTagName("catid");
            catidElement = (Element) catid.item(0);
            String catid1 = getCharacterDataFromElement(catidElement);

            Element titleElement;
            NodeList title = eElement.getElementsByTagName("title");
            titleElement = (Element) title.item(0);
            String title1 = getCharacterDataFromElement(titleElement);

            Element introTextElement;
            NodeList introText = eElement.getElementsByTagName("introtext");
            introTextElement = (Element) introText.item(0);
            String introtext = getCharacterDataFromElement(introTextElement);

            Element fulltextElement;
            NodeList fullText = eElement.getElementsByTagName("fulltext");
            fulltextElement = (Element) fullText.item(0);
            String fulltext = getCharacterDataFromElement(fulltextElement);

            Element sortOrderElement;
            NodeList sortorder = eElement.getElementsByTagName("sortorder");
            sortOrderElement = (Element) sortorder.item(0);
            String sortorder1 = getCharacterDataFromElement(sortOrderElement);

            Element lastModifiedElement;
            NodeList last_modified_date = eElement.getElementsByTagName("last_modified_date");
            lastModifiedElement = (Element) last_modified_date.item(0);
            String lastmodifieddate = getCharacterDataFromElement(lastModifiedElement);

            Element widgetElement;
            NodeList widget = eElement.getElementsByTagName("widget");
            widgetElement = (Element) widget.item(0);
            String widget1 = getCharacterDataFromElement(widgetElement);

            Element startDateElement;
            NodeList start_date = eElement.getElementsByTagName("startdate");
            startDateElement = (Element) start_date.item(0);
            String startdate1;
            // Start and end dates are optional: a missing tag gets the fixed placeholder string,
            // while a present but empty tag gets "?".
            if (startDateElement != null)
                startdate1 = getCharacterDataFromElement(startDateElement);
            else
                startdate1 = "0000:00:00 00:00:00";

            Element endDateElement;
            NodeList end_date = eElement.getElementsByTagName("enddate");
            endDateElement = (Element) end_date.item(0);
            String enddate1;
            if (endDateElement != null)
                enddate1 = getCharacterDataFromElement(endDateElement);
            else
                enddate1 = "0000:00:00 00:00:00";

            Element datetimeformatElement;
            NodeList datetimeformat = eElement.getElementsByTagName("datetimeformat");
            datetimeformatElement = (Element) datetimeformat.item(0);
            String datetimeformat1;
            // A missing datetimeformat becomes an empty string, not the placeholder or "?".
            if (datetimeformatElement != null)
                datetimeformat1 = getCharacterDataFromElement(datetimeformatElement);
            else
                datetimeformat1 = "";

            // Only the exact value 30;30;30, compared ignoring case, collapses to 30; other
            // multi-value catid strings are kept as read.
            if (catid1.equalsIgnoreCase("30;30;30")) {
                catid1 = "30";
            }

            // The eleven values are passed in the order they were read.
            articles_list.add(new Articles(article_id, catid1, title1, introtext, fulltext, sortorder1, lastmodifieddate, widget1, startdate1, enddate1, datetimeformat1));
        }
        return articles_list;
    }

    public static String getErrorMessage(String xmlData) {
        // The first error element anywhere in the reply is returned as text. With no error element
        // the reader gets null and throws, and an empty one gives "?".
        Document doc = getDocument(xmlData);
        Element errorElement;
        NodeList error = doc.getElementsByTagName("error");
        errorElement = (Element) error.item(0);
        String error_details = getCharacterDataFromElement(errorElement);
        return error_details;
    }

    public static ArrayList<ComponentFields> getComponentData(String xmlData, Download download) {
        Document doc = getDocument(xmlData);

        // Each field element becomes one ComponentFields entry, with progress reported as
        // "Downloading Components: n/total".
        NodeList nList = doc.getElementsByTagName("field");

        ArrayList<ComponentFields> component_data = new ArrayList<ComponentFields>();

        int i = nList.getLength();
        for (int temp = 0; temp < nList.getLength(); temp++) {
            int processed = temp + 1;
            if (download != null) {
                download.changeProgresBarStatusMsg("Downloading Components: " + processed + "/" + i);
            }
            Element eElement = (Element) nList.item(temp);

            Element fieldIdElement;
            NodeList field_idd = eElement.getElementsByTagName("field_id");
            fieldIdElement = (Element) field_idd.item(0);
            // The field_id, article_id, category_id, fieldname, fieldtype and fieldoptions
            // children are required and throw when absent.
            String field_id = getCharacterDataFromElement(fieldIdElement);

            Element articleidElement;
            NodeList articleid = eElement.getElementsByTagName("article_id");
            articleidElement = (Element) articleid.item(0);
            String article_id = getCharacterDataFromElement(articleidElement);

            Element categoryidElement;
            NodeList categoryid = eElement.getElementsByTagName("category_id");
            categoryidElement = (Element) categoryid.item(0);
            String category_id = getCharacterDataFromElement(categoryidElement);

            Element fieldnameElement;
            NodeList fieldname = eElement.getElementsByTagName("fieldname");
            fieldnameElement = (Element) fieldname.item(0);
            String fieldname1 = getCharacterDataFromElement(fieldnameElement);

            Element fieldtypeElement;
            NodeList fieldtype = eElement.getElementsByTagName("fieldtype");
            fieldtypeElement = (Element) fieldtype.item(0);
            String fieldtype1 = getCharacterDataFromElement(fieldtypeElement);

            Element fieldoptionsElement;
            NodeList fieldoptions = eElement.getElementsByTagName("fieldoptions");
            fieldoptionsElement = (Element) fieldoptions.item(0);
            String fieldoptions1 = getCharacterDataFromElement(fieldoptionsElement);

            Element orderingIdElement;
            NodeList ordering = eElement.getElementsByTagName("ordering");
            // ordering is the only optional child here: a missing tag leaves "0", and a present
            // but empty one gives "?".
            String ordering1 = "" + 0;
            if (ordering.getLength() > 0) {
                orderingIdElement = (Element) ordering.item(0);
                ordering1 = getCharacterDataFromElement(orderingIdElement);
            }
            component_data.add(new ComponentFields(field_id, article_id, category_id, fieldname1, fieldtype1, fieldoptions1, ordering1));
        }
        return component_data;
    }

    public static String[][] getTrashData(String xmlData, Download download) {
        Document doc = getDocument(xmlData);
        NodeList nList = doc.getElementsByTagName("item");

        // There is one row per item element, with four columns each; zero items give a zero-length
        // array.
        String[][] trash_data = new String[nList.getLength()][4];

        int i = nList.getLength();
        for (int temp = 0; temp < nList.getLength(); temp++) {
            int processed = temp + 1;
            if (download != null) {
                // Progress here reads "Finalizing: n/total".
                download.changeProgresBarStatusMsg("Finalizing: " + processed + "/" + i);
            }
            Element eElement = (Element) nList.item(temp);

            Element idElement;
            NodeList id = eElement.getElementsByTagName("id");
            idElement = (Element) id.item(0);
            String id1 = getCharacterDataFromElement(idElement);

            Element article_id_Element;
            NodeList article_id = eElement.getElementsByTagName("article_id");
            article_id_Element = (Element) article_id.item(0);
            String article_id_1 = getCharacterDataFromElement(article_id_Element);

            Element category_id_Element;
            NodeList category_id = eElement.getElementsByTagName("category_id");
            category_id_Element = (Element) category_id.item(0);
            String category_id_1 = getCharacterDataFromElement(category_id_Element);

            Element item_type_Element;
            NodeList item_type = eElement.getElementsByTagName("item_type");
            item_type_Element = (Element) item_type.item(0);
            String item_type_1 = getCharacterDataFromElement(item_type_Element);

            // Columns are fixed: 0 id, 1 article_id, 2 category_id, 3 item_type.
            trash_data[temp][0] = id1;
            trash_data[temp][1] = article_id_1;
            trash_data[temp][2] = category_id_1;
            trash_data[temp][3] = item_type_1;
        }
        return trash_data;
    }

    public static String[] getAuthResponse(String xmlData) {
        Document doc = getDocument(xmlData);
        NodeList nList = doc.getElementsByTagName("auth");

        // Slots are 0 token, 1 expirationhours, 2 usergroups; with no auth element, all three stay
        // null.
        String[] auth_response = new String[3];

        // Each auth element overwrites the same slots, so the last one in document order wins.
        for (int temp = 0; temp < nList.getLength(); temp++) {
            Element eElement = (Element) nList.item(temp);

            Element tokenIdElement;
            NodeList token = eElement.getElementsByTagName("token");
            tokenIdElement = (Element) token.item(0);
            String token1 = getCharacterDataFromElement(tokenIdElement);

            Element expairHourElement;
            NodeList expairHour = eElement.getElementsByTagName("expirationhours");
            expairHourElement = (Element) expairHour.item(0);
            String expairhour = getCharacterDataFromElement(expairHourElement);

            Element usergroupsIdElement;
            NodeList usergroups = eElement.getElementsByTagName("usergroups");
            usergroupsIdElement = (Element) usergroups.item(0);
            String usergroups1 = getCharacterDataFromElement(usergroupsIdElement);

            auth_response[0] = token1;
            auth_response[1] = expairhour;
            auth_response[2] = usergroups1;
        }
        return auth_response;
    }


    public static String[] getAdResponse(String xmlData) {
        Document doc = getDocument(xmlData);
        NodeList nList = doc.getElementsByTagName("ad");
        // Slots are 0 display time, 1 frequency, 2 link, 3 type, 4 landscape image, 5 portrait
        // image; all stay null when there is no ad element.
        String[] ad_response = new String[6];


        // As with the auth reply, a later ad element overwrites an earlier one, so only the last
        // is returned.
        for (int temp = 0; temp < nList.getLength(); temp++) {
            Element eElement = (Element) nList.item(temp);

            Element display_time_Element;
            NodeList display_time = eElement.getElementsByTagName("ad_display_time");
            display_time_Element = (Element) display_time.item(0);
            String display_time1 = getCharacterDataFromElement(display_time_Element);


            Element frequency_Element;
            NodeList frequency = eElement.getElementsByTagName("ad_frequency");
            frequency_Element = (Element) frequency.item(0);
            String frequency1 = getCharacterDataFromElement(frequency_Element);

            Element link_Element;
            NodeList link = eElement.getElementsByTagName("ad_link");
            link_Element = (Element) link.item(0);
            String link1 = getCharacterDataFromElement(link_Element);

            Element type_Element;
            NodeList type = eElement.getElementsByTagName("ad_type");
            type_Element = (Element) type.item(0);
            String type1 = getCharacterDataFromElement(type_Element);

            Element image_landscape_Element;
            NodeList image_landscape = eElement.getElementsByTagName("ad_image_landscape");
            image_landscape_Element = (Element) image_landscape.item(0);
            String image_landscape1 = getCharacterDataFromElement(image_landscape_Element);

            Element image_portrait_Element;
            NodeList image_portrait = eElement.getElementsByTagName("ad_image_portrait");
            image_portrait_Element = (Element) image_portrait.item(0);
            String image_portrait1 = getCharacterDataFromElement(image_portrait_Element);


            ad_response[0] = display_time1;
            ad_response[1] = frequency1;
            ad_response[2] = link1;
            ad_response[3] = type1;
            ad_response[4] = image_landscape1;
            ad_response[5] = image_portrait1;

        }

        return ad_response;
    }

    public static void getScheduleList(String pid, String xmlData, Context ctx) {
        DataBaseHelper db = new DataBaseHelper(ctx);
        // The reply is parsed first: malformed XML keeps the stored schedule for pid, which is
        // cleared only before a parsed reply is stored.
        Document doc = getDocument(xmlData);
        if (doc == null)
            return;
        // Rows already stored for pid are cleared before the new schedules go in, so after the
        // call the table holds only this reply's entries for pid.
        db.clearmScheduleTable(pid);
        NodeList nList = doc.getElementsByTagName("schedule");
        for (int temp = 0; temp < nList.getLength(); temp++) {
            // The try wraps one schedule at a time: a missing id, title, description or status tag
            // skips just that entry, and the rest are still stored.
            try {
                Element eElement = (Element) nList.item(temp);

                Element idElement;
                NodeList id = eElement.getElementsByTagName("id");
                idElement = (Element) id.item(0);
                String article_id = getCharacterDataFromElement(idElement);

                Element titleElement;
                NodeList title = eElement.getElementsByTagName("title");
                titleElement = (Element) title.item(0);
                String title1 = getCharacterDataFromElement(titleElement);

                Element descriptionElement;
                NodeList description = eElement.getElementsByTagName("description");
                descriptionElement = (Element) description.item(0);
                String introtext = getCharacterDataFromElement(descriptionElement);

                Element lastModifiedElement;
                NodeList status = eElement.getElementsByTagName("status");
                // This reads the status tag; its text, kept in lastmodifieddate, is passed as the
                // fifth argument of setmSchedule.
                lastModifiedElement = (Element) status.item(0);
                String lastmodifieddate = getCharacterDataFromElement(lastModifiedElement);

                Element startDateElement;
                NodeList start_date = eElement.getElementsByTagName("schedule_start_time");
                startDateElement = (Element) start_date.item(0);
                String startdate1;
                // A missing start or end time gets the same placeholder used for articles, and an
                // empty one gives "?".
                if (startDateElement != null)
                    startdate1 = getCharacterDataFromElement(startDateElement);
                else
                    startdate1 = "0000:00:00 00:00:00";

                Element endDateElement;
                NodeList end_date = eElement.getElementsByTagName("schedule_end_time");
                endDateElement = (Element) end_date.item(0);
                String enddate1;
                if (endDateElement != null)
                    enddate1 = getCharacterDataFromElement(endDateElement);
                else
                    enddate1 = "0000:00:00 00:00:00";

                // Every row is stored under pid, the same key that was cleared above.
                db.setmSchedule(pid, article_id, title1, introtext, lastmodifieddate, startdate1, enddate1);
            } catch (Exception ex) {
            }
        }
    }
}
