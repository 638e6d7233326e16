// Stands in for the mobile-money payment service behind the app's money-transfer screen: accounts
// with balances, countries with fees, quotes, transfers that move the amount, status by transaction.
package com.elvalio.stubs.server;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

/**
 * Lines over TCP on loopback: LOGIN number password, COUNTRIES, QUOTE body, TRANSFER body (body:
 * type|accountType|number|amount|countryCode|notificationNumber), STATUS id. A transfer is debited
 * when accepted and, after its country's partner delay, credited (to an account here) and
 * reported. Data: "A number password currency balance", "C code feePercent partnerDelayMs name".
 */
public final class MoneyServer implements Closeable {
	final ServerSocket server = new ServerSocket();
	final Map<String, String[]> accounts = new HashMap<>(), countries = new LinkedHashMap<>();
	final Map<String, BigDecimal> balances = new HashMap<>();
	final Map<String, String> status = new ConcurrentHashMap<>();
	final List<Socket> clients = new CopyOnWriteArrayList<>();
	final ScheduledExecutorService partners = Executors.newSingleThreadScheduledExecutor();
	int next = 1000;

	public MoneyServer(int port, List<String> data) throws IOException {
		for (String line : data) {
			String[] f = line.trim().split(" +", 5);
			(f[0].equals("A") ? accounts : countries).put(f[1], new String[] { f[2], f[3], f[4] });
			if (f[0].equals("A"))
				balances.put(f[1], new BigDecimal(f[4]));
		}
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		new Thread(() -> { // close() ends every thread
			try {
				while (true) {
					Socket s = server.accept();
					clients.add(s);
					new Thread(() -> serve(s)).start();
				}
			} catch (IOException closed) {
			}
		}).start();
	}

	public static void main(String[] args) throws Exception {
		new MoneyServer(Integer.parseInt(args[0]), Files.readAllLines(Paths.get(args[1])));
	}

	public int port() {
		return server.getLocalPort();
	}

	void serve(Socket s) {
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
			String user = null;
			for (String line; (line = in.readLine()) != null;) {
				String[] r = (line + " ").split(" ", 2), f = r[1].trim().split(" ");
				if (r[0].equals("LOGIN")) {
					if (f.length != 2 || !accounts.containsKey(f[0]) || !accounts.get(f[0])[0].equals(f[1])) {
						out.println("ERR Wrong account or password");
						return;
					}
					out.println("OK " + accounts.get(user = f[0])[1]);
				} else if (user == null)
					return;
				else if (r[0].equals("COUNTRIES")) {
					StringJoiner j = new StringJoiner(";");
					countries.forEach((code, c) -> j.add(code + ":" + c[2]));
					out.println("COUNTRIES " + j);
				} else if (r[0].equals("STATUS"))
					out.println("STATUS " + status.getOrDefault(r[1].trim(), "Transaction " + r[1].trim() + ": unknown"));
				else
					quoteOrTransfer(user, r[0].equals("TRANSFER"), r[1].trim().split("\\|", -1), out);
			}
		} catch (IOException | RuntimeException dropped) {
		}
	}

	synchronized void quoteOrTransfer(String user, boolean transfer, String[] f, PrintWriter out) {
		String refused = transfer ? "FAILED " : "ERR ", currency = accounts.get(user)[1];
		String[] country = f.length == 6 ? countries.get(f[4]) : null;
		BigDecimal amount = f.length == 6 && f[3].matches("[0-9]{1,9}(\\.[0-9]{1,2})?") ? new BigDecimal(f[3]).setScale(2) : BigDecimal.ZERO;
		if (country == null || amount.signum() <= 0) {
			out.println(refused + (country == null ? "Unknown country" : "Invalid amount"));
			return;
		}
		BigDecimal sms = new BigDecimal(f[5].isEmpty() ? "0.00" : "0.05");
		BigDecimal fee = amount.multiply(new BigDecimal(country[0])).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
		BigDecimal total = amount.add(fee).add(sms);
		if (balances.get(user).compareTo(total) < 0)
			out.println(refused + "Insufficient balance: " + balances.get(user) + " " + currency);
		else if (!transfer)
			out.println("QUOTE " + total + "|" + sms + "|" + f[0] + " of " + amount + " " + currency + " to " + country[2] + ", fee " + fee + " " + currency);
		else {
			balances.merge(user, total.negate(), BigDecimal::add);
			String id = "T" + next++;
			status.put(id, "Transaction " + id + ": processing");
			out.println("ACCEPTED " + id); // under the lock, so before the result
			partners.schedule(() -> {
				synchronized (this) {
					balances.computeIfPresent(f[2], (n, b) -> b.add(amount));
					String done = "Sent " + amount + " " + currency + " to " + f[2] + " (" + country[2] + "), transaction " + id + ". Balance: " + balances.get(user) + " " + currency;
					status.put(id, "Transaction " + id + ": done. " + done);
					out.println("DONE " + done);
				}
			}, Long.parseLong(country[1]), TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
		partners.shutdownNow();
		for (Socket s : clients)
			s.close();
	}
}
