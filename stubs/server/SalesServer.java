/*
 * Stand-in for the ticket sales server. It answers GET /Getticketsaletrend with the four sales
 * trends, computed at each request from a text file of sales, one sale a line: "2026-12-17 250.50".
 * Run: java stubs/server/SalesServer.java SALES_FILE [TODAY as yyyy-MM-dd, else the current date]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.TreeMap;

public class SalesServer {

	/** The port of the app's default Constants.SERVER_PATH. */
	public static final int PORT = 8080;

	public static void main(String[] args) throws IOException {
		start(PORT, Paths.get(args[0]), args.length > 1 ? LocalDate.parse(args[1]) : null);
	}

	public static HttpServer start(int port, final Path sales, final LocalDate today) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/Getticketsaletrend", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = answer(sales, today != null ? today : LocalDate.now())
						.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static String answer(Path sales, LocalDate today) {
		TreeMap<LocalDate, BigDecimal> days = new TreeMap<LocalDate, BigDecimal>();
		try {
			for (String line : Files.readAllLines(sales)) {
				if (!line.isBlank()) {
					String[] sale = line.trim().split("\\s+");
					BigDecimal amount = new BigDecimal(sale[1]);
					LocalDate day = LocalDate.parse(sale[0]);
					days.put(day, days.containsKey(day) ? days.get(day).add(amount) : amount);
				}
			}
		} catch (IOException | RuntimeException e) {
			return "{\"GetticketsaletrendResult\":{\"ResponseMsg\":\"获取失败\"}}";
		}
		StringBuilder json = new StringBuilder("{\"GetticketsaletrendResult\":{\"ResponseMsg\":\"获取成功\"");
		trend(json, "SevenDays", days, today.minusDays(6), Period.ofDays(1), 7, "MM-dd");
		trend(json, "SevenWeeks", days, today.minusWeeks(7).plusDays(1), Period.ofWeeks(1), 7, "MM-dd");
		trend(json, "Year", days, today.withDayOfYear(1), Period.ofMonths(1), today.getMonthValue(), "M月");
		int firstYear = days.isEmpty() ? today.getYear() + 1 : days.firstKey().getYear();
		trend(json, "Years", days, LocalDate.of(firstYear, 1, 1), Period.ofYears(1),
				today.getYear() - firstYear + 1, "yyyy");
		return json.append("}}").toString();
	}

	/** Appends the list of count totals, of the periods of length step from start on, oldest first. */
	private static void trend(StringBuilder json, String name, TreeMap<LocalDate, BigDecimal> days,
			LocalDate start, Period step, int count, String label) {
		DateTimeFormatter format = DateTimeFormatter.ofPattern(label);
		json.append(",\"").append(name).append("\":[");
		for (int i = 0; i < count; i++) {
			LocalDate end = start.plus(step);
			BigDecimal total = BigDecimal.ZERO;
			for (BigDecimal amount : days.subMap(start, end).values()) {
				total = total.add(amount);
			}
			json.append(i == 0 ? "{" : ",{").append("\"StatisDate\":\"")
					.append(start.format(format)).append("\",\"Totals\":")
					.append(total.toPlainString()).append('}');
			start = end;
		}
		json.append(']');
	}
}
