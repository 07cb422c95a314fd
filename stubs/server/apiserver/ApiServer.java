/*
 * Stand-in for the organisation's API server (which can't be had here): it serves the app's one
 * XML API on this machine, answering each apiMethod from stubs/server/data.xml by the groups,
 * directory type and flags it is sent, plus the images in stubs/server/images.
 * Start it with ApiServer.start(); the returned root is also set as the system property
 * "talrivio.site", which points the app at it.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ApiServer {
    /**
     * A relative path, resolved against the working directory, so the server finds its files only
     * when run from the project root.
     */
    private static final File DIR = new File("stubs/server");
    private static HttpServer server;
    private static String root;
    /**
     * Volatile because the server's handler thread reads it while a test thread may switch it.
     */
    private static volatile File dataFile = new File(DIR, "data.xml");
    /**
     * Written on the server's handler thread and read by tests, hence volatile.
     */
    private static volatile String lastRequest = "";

    public static synchronized String start() throws IOException {
        if (server == null) {
            // Port 0 makes the system pick a free port. Binding to loopback keeps the server
            // reachable from this machine only, and a backlog of 0 uses the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", ApiServer::handle);
            server.start();
            root = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        // Set on every call, not just the first, so each start points the app at this server
        // again.
        System.setProperty("talrivio.site", root);
        return root;
    }

    /**
     * Answers from another data file from now on, e.g. an empty one or a broken one.
     */
    public static void useDataFile(String name) {
        dataFile = new File(DIR, name);
    }

    /**
     * The last form body the API was sent.
     */
    public static String getLastRequest() {
        return lastRequest;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                // substring(1) drops the leading slash, so "/images/a.png" is read from
                // stubs/server/images/a.png.
                File image = new File(DIR, path.substring(1));
                if (image.isFile())
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                else
                    send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            // Any other path, GET included, is treated as an API call. An empty body has no
            // apiMethod, so answer returns null and the reply is 500.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            lastRequest = body;
            Map<String, String> form = parseForm(body);
            String method = form.getOrDefault("apiMethod", "");
            if (method.equals("displayWebView")) {
                send(exchange, 200, "text/html", page(form).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String xml = answer(method, form);
            if (xml == null)
                send(exchange, 500, "text/plain", ("Unknown apiMethod " + method).getBytes(StandardCharsets.UTF_8));
            else
                send(exchange, 200, "text/xml", xml.replace("{root}", root).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure, such as a malformed file chosen with useDataFile, becomes a 500 whose
            // body is the exception text.
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String answer(String method, Map<String, String> form) throws Exception {
        // The data file is parsed on every request, so useDataFile takes effect from the next
        // request.
        Element data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
        // "3,7" gives ["3", "7"]. A missing groupRef gives [""], which matches only items whose
        // group attribute is empty or absent, because getAttribute returns "" for a missing
        // attribute.
        List<String> groups = Arrays.asList(form.getOrDefault("groupRef", "").split(","));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root>");
        switch (method) {
            case "getAppGroups":
                // Groups are returned unfiltered.
                for (Element group : children(data, "Groups"))
                    xml.append(copy(group));
                break;
            case "getNewsFeed":
            case "getEventsFeed":
                for (Element item : children(data, method.equals("getNewsFeed") ? "News" : "Events"))
                    if (groups.contains(item.getAttribute("group")))
                        xml.append(copy(item));
                break;
            case "getContacts":
            case "getLocations":
                String type = form.getOrDefault("appDirectoryType", "");
                // The list is chosen by appDirectoryType, not by the method, so getContacts with
                // type 2 returns Locations. Any other type looks up "None", which gives an empty
                // Root unless the data has such a list.
                for (Element item : children(data, type.equals("1") ? "Contacts" : type.equals("2") ? "Locations" : "None"))
                    if (groups.contains(item.getAttribute("group")))
                        xml.append(copy(item));
                break;
            case "getAlerts":
                // One alert at most: the first of the groups' alerts, active ones only unless
                // includeInactive is T.
                for (Element alert : children(data, "Alerts")) {
                    // With includeInactive=T the first alert of a matching group is taken whether
                    // it is active or not.
                    if (groups.contains(alert.getAttribute("group"))
                            && ("T".equals(form.get("includeInactive")) || "T".equals(text(alert, "Active")))) {
                        xml.append(copy(alert));
                        break;
                    }
                }
                break;
            default:
                // An unknown method yields null, which handle turns into a 500.
                return null;
        }
        return xml.append("</Root>").toString();
    }

    /**
     * The HTML page of one news item or event.
     */
    private static String page(Map<String, String> form) throws Exception {
        Element data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
        String list = "event".equals(form.get("contentType")) ? "Events" : "News";
        for (Element item : children(data, list))
            if (text(item, "Id").equals(form.get("contentId")))
                return "<html><body><h1>" + text(item, "Title") + "</h1><p>" + text(item, "Blurb") + "</p></body></html>";
        return "<html><body><p>Not found.</p></body></html>";
    }

    private static Element[] children(Element data, String listName) {
        // getElementsByTagName searches the whole tree, and only the first list of that name is
        // used.
        NodeList lists = data.getElementsByTagName(listName);
        if (lists.getLength() == 0)
            return new Element[0];
        NodeList nodes = lists.item(0).getChildNodes();
        ArrayList<Element> items = new ArrayList<>();
        // Only element children count, so the whitespace text between items is skipped.
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                items.add((Element) nodes.item(i));
        return items.toArray(new Element[0]);
    }

    private static String text(Element item, String field) {
        NodeList nodes = item.getElementsByTagName(field);
        // A missing field reads as "". The first match among all descendants wins.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    /**
     * The item as the API sends it: a wrapper element with one element per field.
     */
    private static String copy(Element item) {
        // Attributes are not copied, so a group attribute never reaches the client.
        StringBuilder xml = new StringBuilder("<").append(item.getTagName()).append(">");
        NodeList fields = item.getChildNodes();
        for (int i = 0; i < fields.getLength(); i++) {
            if (fields.item(i).getNodeType() != Node.ELEMENT_NODE)
                continue;
            String name = ((Element) fields.item(i)).getTagName();
            xml.append("<").append(name).append(">").append(escape(fields.item(i).getTextContent()))
                    .append("</").append(name).append(">");
        }
        return xml.append("</").append(item.getTagName()).append(">").toString();
    }

    private static String escape(String text) {
        // "&" is replaced first so the entities added afterwards are not escaped again: "a<b&c"
        // becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without "=" or with an empty key are dropped. A repeated key keeps its last
            // value, and URLDecoder turns "+" into a space.
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // For HttpServer, -1 means no body, while 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
