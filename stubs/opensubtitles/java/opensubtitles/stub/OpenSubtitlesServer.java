/*
 * Stand-in for the OpenSubtitles XML-RPC server, which can't be reached from these machines. It
 * serves the four calls that the app's client makes (ServerInfo, LogIn, SearchSubtitles,
 * DownloadSubtitles) over the .srt files in a folder laid out as <language>/<title>.srt, an
 * episode as <language>/<title> S<season>E<episode>.srt. Any user signs in.
 */
package opensubtitles.stub;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.webserver.WebServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class OpenSubtitlesServer {
    private static final Pattern EPISODE = Pattern.compile("(.*) S(\\d+)E(\\d+)");

    private final List<File> files = new ArrayList<>();
    private final WebServer webServer;

    public OpenSubtitlesServer(File folder) throws IOException {
        for (File language : folder.listFiles())
            for (File file : language.listFiles())
                files.add(file);
        webServer = new WebServer(0, InetAddress.getLoopbackAddress());
        webServer.getXmlRpcServer().setHandlerMapping(method -> request -> {
            Object[] params = new Object[request.getParameterCount()];
            for (int i = 0; i < params.length; i++)
                params[i] = request.getParameter(i);
            return call(method, params);
        });
        webServer.start();
    }

    /** The address for the client, e.g. http://127.0.0.1:40123/xml-rpc. */
    public String url() {
        return "http://127.0.0.1:" + webServer.getPort() + "/xml-rpc";
    }

    public void stop() {
        webServer.shutdown();
    }

    private Map<String, Object> call(String method, Object[] params) throws XmlRpcException {
        Map<String, Object> response = new HashMap<>();
        switch (method) {
            case "ServerInfo":
                break;
            case "LogIn":
                response.put("token", UUID.randomUUID().toString());
                break;
            case "SearchSubtitles":
                List<Object> hits = new ArrayList<>();
                // params[0], the token, is ignored; the real server refuses calls whose token does
                // not come from a current login.
                for (Object criteria : (Object[]) params[1])
                    for (int id = 0; id < files.size(); id++)
                        if (matches(files.get(id), (Map<?, ?>) criteria)) {
                            Map<String, Object> hit = new HashMap<>();
                            // Each hit holds only IDSubtitleFile, here the file's index in files;
                            // the real server sends many more fields per subtitle, such as its
                            // file name and language.
                            hit.put("IDSubtitleFile", String.valueOf(id));
                            hits.add(hit);
                        }
                response.put("data", hits.toArray());
                break;
            case "DownloadSubtitles":
                List<Object> downloads = new ArrayList<>();
                for (Object id : (Object[]) params[1]) {
                    // Each entry holds only data; the real server also returns each entry's
                    // idsubtitlefile.
                    Map<String, Object> download = new HashMap<>();
                    download.put("data", encode(files.get((Integer) id)));
                    downloads.add(download);
                }
                response.put("data", downloads.toArray());
                break;
            default:
                throw new XmlRpcException("No such method: " + method);
        }
        // No status is set in any response, unlike the real server, which adds one to each, such
        // as 200 OK.
        return response;
    }

    /** Same language, the query in the title (any case), and the season and episode when asked. */
    private static boolean matches(File file, Map<?, ?> criteria) {
        String name = file.getName().replaceFirst("\\.srt$", "");
        Matcher episode = EPISODE.matcher(name);
        boolean isEpisode = episode.matches();
        String title = isEpisode ? episode.group(1) : name;
        Object season = criteria.get("season");
        if (season != null && !(isEpisode && Integer.parseInt(episode.group(2)) == Integer.parseInt((String) season)
                && Integer.parseInt(episode.group(3)) == Integer.parseInt((String) criteria.get("episode"))))
            return false;
        return file.getParentFile().getName().equals(criteria.get("sublanguageid"))
                && title.toLowerCase().contains(((String) criteria.get("query")).toLowerCase());
    }

    /** The file's bytes gzipped, then base64-encoded on one line, as the API sends them. */
    private static String encode(File file) throws XmlRpcException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(Files.readAllBytes(file.toPath()));
            }
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new XmlRpcException("Can't read " + file, e);
        }
    }
}
