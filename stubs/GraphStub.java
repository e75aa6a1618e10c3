/*
 * GraphStub: a small stand-in for Facebook's Graph API, so that the program can be run and tested on
 * a machine that does not reach Facebook. It answers only the calls the program makes, computed from
 * a data folder:
 *   DATA/tokens.txt   one "token userId name" a line
 *   DATA/<userId>/    the photos that user is tagged in, one image file each, named <photoId>.<ext>;
 *                     a higher id is a newer photo, and photos are listed newest first
 * Graph calls arrive as GET /vNN.N/<path>?access_token=...; image bytes are served under /image/.
 *
 * Run: java stubs/GraphStub.java PORT DATA-FOLDER [PAGE-SIZE]   (loopback only; PAGE-SIZE 2 by default)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers Graph-style HTTP requests on the loopback interface from a data folder: the access
 * token, looked up in tokens.txt, names the caller, and then the path picks a user object, one
 * page of a user's photos with a next link, or one photo's JSON, while /image/ paths return the
 * photo's bytes. Unknown tokens, unknown ids and any exception come back as a 400 JSON error.
 */
public class GraphStub
{
    private static File data = null;
    private static int pageSize = 2;

    public static void main(String args[]) throws IOException
    {
        data = new File(args[1]);
        if(args.length > 2)
        {
            pageSize = Integer.parseInt(args[2]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        // Every HTTP method reaches handle, so a POST or DELETE is answered as a GET would be,
        // unlike the Graph API, which treats those methods differently.
        server.createContext("/", GraphStub::handle);
        server.start();
        System.out.println("GraphStub serving " + data + " on port " + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath();
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if(path.startsWith("/image/"))
            {
                File image = findPhoto(path.substring(7, path.lastIndexOf('.')));
                send(exchange, 200, Files.readAllBytes(image.toPath()), URLConnection.guessContentTypeFromName(image.getName()));
                return;
            }
            // Only access_token, until and limit are read; a fields parameter is ignored, unlike
            // the Graph API, which returns only the fields requested.
            Map query = new HashMap();
            for(String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&"))
            {
                String split[] = pair.split("=", 2);
                query.put(split[0], split.length > 1 ? URLDecoder.decode(split[1], StandardCharsets.UTF_8) : "");
            }
            String token = (String) query.get("access_token");
            String user[] = token == null ? null : findUser(0, token);
            if(user == null)
            {
                sendError(exchange, "Invalid OAuth access token.", "OAuthException", 190);
                return;
            }
            String parts[] = path.replaceFirst("^/v[0-9.]+/", "").split("/");
            String id = parts[0].equals("me") ? user[1] : parts[0];
            String owner[] = findUser(1, id);
            File photo = owner == null && parts.length == 1 ? findPhoto(id) : null;
            if(owner != null && parts.length == 1)
            {
                sendJson(exchange, "{\"id\":" + quote(owner[1]) + ",\"name\":" + quote(owner[2]) + "}");
            }
            else if(owner != null && parts.length == 2 && parts[1].equals("photos"))
            {
                sendJson(exchange, photosPage(host, path, token, id, query));
            }
            else if(photo != null)
            {
                sendJson(exchange, photoJson(host, photo));
            }
            else
            {
                sendError(exchange, "Unsupported get request. Object with ID '" + id + "' does not exist.", "GraphMethodException", 100);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            sendError(exchange, String.valueOf(e), "GraphMethodException", 1);
        }
    }

    /**
     * One page of a user's photos: at most limit and at most the page size, starting after the
     * photo that the until cursor names. The next link has until=<cursor> before other parameters.
     */
    private static String photosPage(String host, String path, String token, String userId, Map query) throws IOException
    {
        List photos = userPhotos(userId);
        int start = 0;
        String until = (String) query.get("until");
        if(until != null)
        {
            start = -1;
            for(int i = 0; i < photos.size(); i++)
            {
                if(until.equals("photo=" + idOf((File) photos.get(i))))
                {
                    start = i + 1;
                }
            }
            if(start < 0)
            {
                throw new IOException("Invalid cursor: " + until);
            }
        }
        int limit = query.containsKey("limit") ? Integer.parseInt((String) query.get("limit")) : 25;
        int end = Math.min(photos.size(), start + Math.min(limit, pageSize));
        StringBuilder page = new StringBuilder("{\"data\":[");
        for(int i = start; i < end; i++)
        {
            page.append(i > start ? "," : "").append(photoJson(host, (File) photos.get(i)));
        }
        page.append("]");
        if(end < photos.size())
        {
            String cursor = URLEncoder.encode("photo=" + idOf((File) photos.get(end - 1)), StandardCharsets.UTF_8);
            page.append(",\"paging\":{\"next\":" + quote(host + path + "?access_token=" + URLEncoder.encode(token, StandardCharsets.UTF_8) + "&until=" + cursor + "&limit=" + limit) + "}");
        }
        return page.append("}").toString();
    }

    private static String photoJson(String host, File photo) throws IOException
    {
        java.awt.image.BufferedImage image = ImageIO.read(photo);
        String source = quote(host + "/image/" + photo.getName());
        return "{\"id\":" + quote(idOf(photo)) + ",\"picture\":" + source + ",\"images\":[{\"source\":" + source
            + ",\"width\":" + image.getWidth() + ",\"height\":" + image.getHeight() + "}]}";
    }

    /** The line of tokens.txt whose field number field (0 token, 1 user id) is value, split in three. */
    private static String[] findUser(int field, String value) throws IOException
    {
        for(String line : Files.readAllLines(new File(data, "tokens.txt").toPath()))
        {
            String split[] = line.trim().split(" ", 3);
            if(split.length == 3 && split[field].equals(value))
            {
                return split;
            }
        }
        return null;
    }

    private static List userPhotos(String userId)
    {
        File files[] = new File(data, userId).listFiles();
        List photos = files == null ? new java.util.ArrayList() : Arrays.asList(files);
        Collections.sort(photos, Collections.reverseOrder());
        return photos;
    }

    private static File findPhoto(String photoId) throws IOException
    {
        for(String line : Files.readAllLines(new File(data, "tokens.txt").toPath()))
        {
            for(Object photo : userPhotos(line.trim().split(" ", 3)[1]))
            {
                if(idOf((File) photo).equals(photoId))
                {
                    return (File) photo;
                }
            }
        }
        return null;
    }

    private static String idOf(File photo)
    {
        return photo.getName().substring(0, photo.getName().lastIndexOf('.'));
    }

    private static String quote(String text)
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendError(HttpExchange exchange, String message, String type, int code) throws IOException
    {
        send(exchange, 400, ("{\"error\":{\"message\":" + quote(message) + ",\"type\":\"" + type + "\",\"code\":" + code + "}}").getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException
    {
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte body[], String type) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
