/*
 * A plain stand-in, not a forecast: a small HTTP server that answers the forecast request of
 * WeatherInfo.getWeatherFromServer with made-up values, computed from a scenario given at its
 * start, in the shape WeatherForecast.init parses. It serves only 127.0.0.1.
 */
package forecastserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Locale;

public class ForecastServer {

    /**
     * Temperatures in °C, precipitation intensity in mm/h, wind and gust in m/s, humidity in
     * percent; precipType is rain, snow, sleet or none; alert is a title, or null for no alert.
     */
    public static class Scenario {
        public double minTemp = 2, maxTemp = 6;
        public String precipType = "rain";
        public double precipIntensity = 3;
        public double windSpeed = 8, windGust = 14;
        public double humidity = 90;
        public String alert;

        public Scenario() {
        }

        /**
         * Reads key=value pairs: min, max, precip, intensity, wind, gust, humidity, alert.
         */
        public Scenario(String[] args) {
            for (String arg : args) {
                String key = arg.substring(0, arg.indexOf('='));
                String value = arg.substring(arg.indexOf('=') + 1);
                switch (key) {
                    case "min": minTemp = Double.parseDouble(value); break;
                    case "max": maxTemp = Double.parseDouble(value); break;
                    case "precip": precipType = value; break;
                    case "intensity": precipIntensity = Double.parseDouble(value); break;
                    case "wind": windSpeed = Double.parseDouble(value); break;
                    case "gust": windGust = Double.parseDouble(value); break;
                    case "humidity": humidity = Double.parseDouble(value); break;
                    case "alert": alert = value; break;
                    default: throw new IllegalArgumentException("unknown scenario key: " + key);
                }
            }
        }

        boolean precipitates() {
            return !precipType.equals("none") && precipIntensity > 0;
        }
    }

    /**
     * Starts serving on 127.0.0.1 at port (0 takes a free one); stop it with server.stop(0).
     */
    public static HttpServer start(int port, final Scenario scenario) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The path ends in "lat,lon", after the base address and the key.
                String path = exchange.getRequestURI().getPath();
                String[] coordinates = path.substring(path.lastIndexOf('/') + 1).split(",");
                byte[] body;
                int status = 200;
                try {
                    body = forecast(scenario, Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]),
                            System.currentTimeMillis()).getBytes("UTF-8");
                } catch (RuntimeException e) {
                    status = 400;
                    body = "{\"error\":\"the path must end in lat,lon\"}".getBytes("UTF-8");
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /**
     * The response to a request made at now: currently, 48 hourly points from the current hour,
     * 7 daily points from today's midnight (in this machine's time zone), and the alert if any.
     */
    public static String forecast(Scenario s, double lat, double lon, long now) {
        StringBuilder b = new StringBuilder();
        b.append(String.format(Locale.US, "{\"latitude\":%f,\"longitude\":%f,\"currently\":", lat, lon));
        point(b, s, now, false);
        b.append(",\"hourly\":{\"data\":[");
        long hour = now - now % (60 * 60 * 1000L);
        for (int i = 0; i < 48; i++) {
            if (i > 0) b.append(',');
            point(b, s, hour + i * 60 * 60 * 1000L, false);
        }
        b.append("]},\"daily\":{\"data\":[");
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 7; i++) {
            if (i > 0) b.append(',');
            point(b, s, day.getTimeInMillis(), true);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        b.append("]}");
        if (s.alert != null)
            b.append(String.format(Locale.US, ",\"alerts\":[{\"title\":\"%s\",\"regions\":[\"%.2f, %.2f\"],\"time\":%d,"
                    + "\"expires\":%d,\"description\":\"%s issued by the forecast stand-in.\",\"uri\":\"\"}]",
                    s.alert, lat, lon, now / 1000, now / 1000 + 12 * 60 * 60, s.alert));
        return b.append('}').toString();
    }

    /**
     * One data point; a daily one carries the day's range under the Max/Min keys.
     */
    static void point(StringBuilder b, Scenario s, long time, boolean daily) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        double hour = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0;
        boolean day = daily || (hour >= 6 && hour < 18);
        // Coldest at 3:00, warmest at 15:00.
        double temperature = s.minTemp + (s.maxTemp - s.minTemp) * (1 - Math.cos(2 * Math.PI * (hour - 3) / 24)) / 2;
        String icon = s.precipitates() ? s.precipType : s.windSpeed >= 10 ? "wind" : day ? "clear-day" : "clear-night";
        double intensity = s.precipitates() ? s.precipIntensity : 0;
        b.append(String.format(Locale.US, "{\"time\":%d,\"icon\":\"%s\",\"precipProbability\":%.2f,",
                time / 1000, icon, s.precipitates() ? 0.9 : 0.0));
        // Snowfall in cm: about ten times the water in mm, over an hour or over a day.
        if (s.precipitates() && s.precipType.equals("snow"))
            b.append(String.format(Locale.US, "\"precipAccumulation\":%.1f,", intensity * (daily ? 24 : 1)));
        if (daily)
            b.append(String.format(Locale.US, "\"precipIntensityMax\":%.2f,\"temperatureMax\":%.2f,\"temperatureMin\":%.2f,",
                    intensity, s.maxTemp, s.minTemp));
        else
            b.append(String.format(Locale.US, "\"precipIntensity\":%.2f,\"temperature\":%.2f,", intensity, temperature));
        b.append(String.format(Locale.US, "\"humidity\":%.2f,\"windSpeed\":%.2f,\"windGust\":%.2f,\"windBearing\":240,\"uvIndex\":%d}",
                s.humidity / 100, s.windSpeed, s.windGust, !s.precipitates() && day ? 5 : 0));
    }

    /**
     * java -cp target/classes forecastserver.ForecastServer PORT [min=2 max=6 precip=rain ...]
     */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String[] scenarioArgs = new String[args.length - 1];
        System.arraycopy(args, 1, scenarioArgs, 0, scenarioArgs.length);
        start(port, new Scenario(scenarioArgs));
        System.out.println("Forecast stand-in on http://127.0.0.1:" + port + " (set it as weatherServer)");
    }
}
