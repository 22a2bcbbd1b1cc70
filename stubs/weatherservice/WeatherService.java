// Replacement for the weather web service (it can't be had here): a small HTTP server on 127.0.0.1
// that answers the place search (search.ashx), the week's forecast with current conditions
// (weather.ashx) and the local time (tz.ashx) in the XML shape WeatherHandler reads. Every reply
// is computed from the request, the clock and the places file beside this one (places.txt).
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherService {
    static final String NO_MATCH = "<data><error><msg>Unable to find any matching weather location to the query submitted!</msg></error></data>";
    static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    /** One line of places.txt. */
    static class Place {
        String city, country, region, sunrise, sunset;
        int offsetMinutes, pressure;
        int[][] days = new int[7][];

        Place(String line) {
            String[] f = line.split("\\|");
            city = f[0]; country = f[1]; region = f[2];
            offsetMinutes = Integer.parseInt(f[3]);
            sunrise = f[4]; sunset = f[5];
            pressure = Integer.parseInt(f[6]);
            String[] week = f[7].split(",");
            for (int d = 0; d < 7; d++) {
                String[] v = week[d].split("/");
                days[d] = new int[v.length];
                for (int i = 0; i < v.length; i++)
                    days[d][i] = Integer.parseInt(v[i]);
            }
        }

        ZonedDateTime now() {
            return ZonedDateTime.now(ZoneOffset.ofTotalSeconds(offsetMinutes * 60));
        }
    }

    final List<Place> places = new ArrayList<>();

    WeatherService(File placesFile) throws IOException {
        for (String line : Files.readAllLines(placesFile.toPath(), StandardCharsets.UTF_8))
            if (!line.isEmpty() && !line.startsWith("#"))
                places.add(new Place(line));
    }

    /** Starts the service on 127.0.0.1 at a free port; the server's address tells which. */
    public static HttpServer start(File placesFile) throws IOException {
        WeatherService service = new WeatherService(placesFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", service::handle);
        server.start();
        return server;
    }

    void handle(HttpExchange exchange) throws IOException {
        String q = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.startsWith("q="))
                q = URLDecoder.decode(pair.substring(2), "UTF-8").trim();
        String path = exchange.getRequestURI().getPath();
        String reply;
        if (path.endsWith("/search.ashx"))
            reply = search(q);
        else {
            Place place = find(q);
            if (place == null)
                reply = NO_MATCH;
            else if (path.endsWith("/tz.ashx"))
                reply = "<data><request><type>City</type><query>" + q + "</query></request><time_zone><localtime>"
                        + place.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) + "</localtime><utcOffset>"
                        + place.offsetMinutes / 60.0 + "</utcOffset></time_zone></data>";
            else
                reply = weather(place, q);
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + reply + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Places whose city starts with the first part of the text and whose region or country holds each other part. */
    String search(String text) {
        String[] parts = text.toLowerCase(Locale.ROOT).split(",");
        StringBuilder xml = new StringBuilder();
        for (Place p : places) {
            boolean match = !parts[0].trim().isEmpty() && p.city.toLowerCase(Locale.ROOT).startsWith(parts[0].trim());
            for (int i = 1; i < parts.length; i++)
                match &= (p.region + " " + p.country).toLowerCase(Locale.ROOT).contains(parts[i].trim());
            if (match)
                xml.append("<result><areaName><![CDATA[").append(p.city).append("]]></areaName><country><![CDATA[")
                        .append(p.country).append("]]></country><region><![CDATA[").append(p.region)
                        .append("]]></region></result>");
        }
        return xml.length() == 0 ? NO_MATCH : "<search_api>" + xml + "</search_api>";
    }

    /** The place named by "city", "city,region", "city,country" or "city,region,country". */
    Place find(String q) {
        String[] parts = q.split(",");
        for (Place p : places) {
            boolean match = p.city.equalsIgnoreCase(parts[0].trim());
            for (int i = 1; i < parts.length; i++)
                match &= parts[i].trim().equalsIgnoreCase(p.region) || parts[i].trim().equalsIgnoreCase(p.country);
            if (match)
                return p;
        }
        return null;
    }

    String weather(Place p, String q) {
        ZonedDateTime now = p.now();
        int[] today = p.days[0];
        boolean day = now.getHour() >= 7 && now.getHour() < 19;
        // the temperature follows the day between the low (at 4 am) and the high (at 4 pm)
        double warmth = (1 - Math.cos((now.getHour() - 4) * Math.PI / 12)) / 2;
        int temp = (int) Math.round(today[1] + (today[0] - today[1]) * warmth);
        int code = day ? today[2] : today[5], wind = day ? today[3] : today[6], dir = day ? today[4] : today[7];
        StringBuilder xml = new StringBuilder("<data><request><type>City</type><query>" + q + "</query></request>");
        xml.append("<current_condition><observation_time>")
                .append(now.withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)))
                .append("</observation_time><temp_C>").append(temp).append("</temp_C>");
        conditions(xml, p, code, day, wind, dir, temp, true);
        xml.append("</current_condition>");
        for (int d = 0; d < 7; d++) {
            int[] v = p.days[d];
            xml.append("<weather><date>").append(now.plusDays(d).toLocalDate()).append("</date><astronomy><sunrise>")
                    .append(p.sunrise).append("</sunrise><sunset>").append(p.sunset).append("</sunset></astronomy><maxtempC>")
                    .append(v[0]).append("</maxtempC><mintempC>").append(v[1]).append("</mintempC>");
            for (int half = 0; half < 2; half++) {
                xml.append("<hourly>");
                conditions(xml, p, v[2 + half * 3], half == 0, v[3 + half * 3], v[4 + half * 3], v[half], false);
                int rain = rainy(v[2 + half * 3]) ? 80 : v[2 + half * 3] >= 119 ? 20 : 0;
                int snow = snowy(v[2 + half * 3]) ? 80 : 0;
                xml.append("<chanceofrain>").append(rain).append("</chanceofrain><chanceofsnow>").append(snow)
                        .append("</chanceofsnow></hourly>");
            }
            xml.append("</weather>");
        }
        return xml.append("</data>").toString();
    }

    /**
     * The tags that current conditions and each half day share, from weatherCode to FeelsLikeC;
     * current conditions give the code before the wind, a half day after it.
     */
    void conditions(StringBuilder xml, Place p, int code, boolean day, int windMph, int dir, int temp, boolean codeFirst) {
        String desc = describe(code, day);
        float precip = !rainy(code) && !snowy(code) ? 0f : desc.contains("eavy") ? 12f : desc.startsWith("Moderate") ? 4.5f : 1.2f;
        boolean fog = code == 143 || code == 248 || code == 260;
        int cloud = code == 113 ? 5 : code == 116 ? 40 : code == 119 ? 75 : 100;
        double kph = windMph * 1.609344;
        // wind chill below 10 C in wind over 4.8 km/h, otherwise the air temperature
        long feels = temp <= 10 && kph > 4.8
                ? Math.round(13.12 + 0.6215 * temp - 11.37 * Math.pow(kph, 0.16) + 0.3965 * temp * Math.pow(kph, 0.16)) : temp;
        String forecast = "<weatherCode>" + code + "</weatherCode><weatherDesc><![CDATA[" + desc + "]]></weatherDesc>";
        String wind = "<windspeedMiles>" + windMph + "</windspeedMiles><winddirDegree>" + dir + "</winddirDegree><winddir16Point>"
                + POINTS[(int) Math.round(dir / 22.5) % 16] + "</winddir16Point>";
        xml.append(codeFirst ? forecast + wind : wind + forecast)
                .append("<precipMM>").append(String.format(Locale.ROOT, "%.1f", precip))
                .append("</precipMM><humidity>").append(fog ? 97 : precip > 0 ? 90 : 40 + cloud / 3)
                .append("</humidity><visibility>").append(fog ? 1 : precip > 0 ? 5 : 10).append("</visibility><pressure>")
                .append(p.pressure - (int) (precip * 2)).append("</pressure><cloudcover>").append(cloud)
                .append("</cloudcover><FeelsLikeC>").append(feels).append("</FeelsLikeC>");
    }

    static boolean snowy(int code) {
        return code == 179 || code == 227 || code == 230 || (code >= 317 && code <= 338) || code >= 392;
    }

    static boolean rainy(int code) {
        return !snowy(code) && (code == 176 || code == 200 || code >= 263);
    }

    static String describe(int code, boolean day) {
        switch (code) {
            case 113: return day ? "Sunny" : "Clear";
            case 116: return "Partly cloudy";
            case 119: return "Cloudy";
            case 122: return "Overcast";
            case 143: return "Mist";
            case 176: return "Patchy rain possible";
            case 200: return "Thundery outbreaks possible";
            case 227: return "Blowing snow";
            case 248: return "Fog";
            case 266: return "Light drizzle";
            case 296: return "Light rain";
            case 302: return "Moderate rain";
            case 308: return "Heavy rain";
            case 317: return "Light sleet";
            case 326: return "Light snow";
            case 332: return "Moderate snow";
            case 338: return "Heavy snow";
            case 353: return "Light rain shower";
            case 356: return "Moderate or heavy rain shower";
            case 386: return "Patchy light rain with thunder";
            case 389: return "Moderate or heavy rain with thunder";
            case 395: return "Moderate or heavy snow with thunder";
            default: return "Unknown";
        }
    }
}
