/*
 * Stand-in for the real market-data (quote) server: the market it serves. Loads the plain-text data
 * file (format at the top of stubs/quote-data.txt) and derives from each security's few numbers,
 * deterministically (seeded by the code), the day's minute chart, ticks, order book, earlier daily
 * K-lines, minute/week/month K-lines and the list metrics (change, turnover, DDX, ...) the replies use.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.*;

final class QuoteMarket {
    int day = 20240607, history = 250;
    String version = "5.86", url = "", bulletin = "";
    long limits;
    int[] dates;                                        // trading days, oldest first, last = day
    final List<Sec> secs = new ArrayList<>();
    final Map<String, Sec> byCode = new HashMap<>();
    final List<Fund> funds = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Integer, String> words = new TreeMap<>(), wml = new HashMap<>();
    final Map<String, String> profiles = new HashMap<>();
    final List<String[]> rates = new ArrayList<>(), news = new ArrayList<>();
    final List<Pool> pools = new ArrayList<>();

    static final class User { String name, pass; int uid; long limits; int expiry; List<String> watch; }
    static final class Pool { int gid, id, type; String gname, name; String[] codes; }
    static final class Fund {
        String code, name; int kind, dec, a, b, c, d, shares, holders; String[] hold = {};
        int[][] hist;                                   // date, nav (or 万份收益), cum (or 7日年化)
    }
    static final class Sec {
        String code, name, py; int type, dec, prev, open, high, low, last, vol, amt, flt, tot, pe, pb;
        Set<Integer> lists = new HashSet<>(); String[] members; int[][] xr = {};
        int[] mt, mp, mv, ma;                           // minute HHMM, price, cumulative volume, average
        int[][] ticks;                                  // HHMMSS, price (bit 31 = buy), volume
        int inner;                                      // volume of the sell ticks (内盘)
        int[][] days;                                   // date, open, high, low, close, volume, amount
        List<Sec> mem = new ArrayList<>();
    }

    static QuoteMarket load(File f) throws IOException {
        QuoteMarket m = new QuoteMarket();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] t = line.split("\\s+");
            switch (t[0]) {
                case "day": m.day = Integer.parseInt(t[1]); break;
                case "history": m.history = Integer.parseInt(t[1]); break;
                case "version": m.version = t[1]; break;
                case "url": m.url = t[1]; break;
                case "bulletin": m.bulletin = rest(line, 1); break;
                case "limits": m.limits = Long.parseLong(t[1], 16); break;
                case "word": m.words.put(Integer.parseInt(t[1]), rest(line, 2)); break;
                case "wml": m.wml.put(Integer.parseInt(t[1]), rest(line, 2)); break;
                case "profile": m.profiles.put(t[1], rest(line, 2)); break;
                case "news": m.news.add(new String[]{t[1], t[2], rest(line, 3)}); break;
                case "rate": m.rates.add(new String[]{t[1], t[2], t[3]}); break;
                case "user": {
                    User u = new User();
                    u.name = t[1]; u.pass = t[2]; u.uid = Integer.parseInt(t[3]);
                    u.limits = Long.parseLong(t[4], 16); u.expiry = Integer.parseInt(t[5]);
                    u.watch = new ArrayList<>(t.length > 6 ? Arrays.asList(t[6].split(",")) : Collections.emptyList());
                    m.users.put(u.name, u);
                    break;
                }
                case "pool": {
                    Pool p = new Pool();
                    p.gid = Integer.parseInt(t[1]); p.gname = t[2]; p.id = Integer.parseInt(t[3]); p.name = t[4];
                    p.type = Integer.parseInt(t[5]); p.codes = t[6].split(",");
                    m.pools.add(p);
                    break;
                }
                case "fund": {
                    Fund d = new Fund();
                    d.code = t[1]; d.name = t[2]; d.kind = Integer.parseInt(t[3]); d.dec = Integer.parseInt(t[4]);
                    d.a = num(t[5], d.dec); d.b = num(t[6], d.dec); d.c = num(t[7], d.dec); d.d = num(t[8], d.dec);
                    d.shares = Integer.parseInt(t[9]); d.holders = Integer.parseInt(t[10]);
                    if (t.length > 11 && t[11].startsWith("hold=")) d.hold = t[11].substring(5).split(",");
                    m.funds.add(d);
                    break;
                }
                case "sec": m.addSec(t); break;
                default: throw new IOException("unknown record: " + line);
            }
        }
        m.derive();
        return m;
    }

    private static String rest(String line, int fields) {
        String[] t = line.split("\\s+", fields + 1);
        return t.length > fields ? t[fields].replace("\\n", "\n") : "";
    }

    static int num(String s, int dec) {
        return new BigDecimal(s).movePointRight(dec).setScale(0, RoundingMode.HALF_UP).intValueExact();
    }

    private void addSec(String[] t) {
        Sec s = new Sec();
        s.code = t[1]; s.name = t[2]; s.py = t[3]; s.type = Integer.parseInt(t[4]); s.dec = Integer.parseInt(t[5]);
        s.prev = num(t[6], s.dec); s.open = num(t[7], s.dec); s.high = num(t[8], s.dec); s.low = num(t[9], s.dec);
        s.last = num(t[10], s.dec); s.vol = Integer.parseInt(t[11]); s.amt = Integer.parseInt(t[12]);
        s.flt = Integer.parseInt(t[13]); s.tot = Integer.parseInt(t[14]);
        s.high = Math.max(s.high, Math.max(s.open, s.last));
        s.low = Math.min(s.low, Math.min(s.open, s.last));
        if (!t[15].equals("-")) for (String l : t[15].split(",")) s.lists.add(Integer.parseInt(l));
        for (int i = 16; i < t.length; i++) {
            String k = t[i].substring(0, t[i].indexOf('=')), v = t[i].substring(k.length() + 1);
            if (k.equals("pe")) s.pe = Integer.parseInt(v);
            else if (k.equals("pb")) s.pb = Integer.parseInt(v);
            else if (k.equals("members")) s.members = v.equals("-") ? new String[0] : v.split(",");
            else if (k.equals("xr")) {
                String[] rows = v.split(";");
                s.xr = new int[rows.length][];
                for (int j = 0; j < rows.length; j++)
                    s.xr[j] = Arrays.stream(rows[j].split(":")).mapToInt(Integer::parseInt).toArray();
            }
        }
        secs.add(s);
        byCode.put(s.code, s);
    }

    private void derive() {
        LocalDate d = date(day);
        List<Integer> ds = new ArrayList<>();
        for (; ds.size() < history; d = d.minusDays(1))
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) ds.add(ymd(d));
        Collections.reverse(ds);
        dates = ds.stream().mapToInt(Integer::intValue).toArray();
        for (Sec s : secs) {
            if (s.type == 0) {
                if (s.members != null) {
                    for (String c : s.members) if (byCode.containsKey(c)) s.mem.add(byCode.get(c));
                } else {
                    for (Sec o : secs) if (o.type == 1 && o.code.startsWith(s.code.substring(0, 2))) s.mem.add(o);
                }
                if (s.flt == 0) for (Sec o : s.mem) { s.flt += o.flt; s.tot += o.tot; }
            }
            minutes(s);
            daily(s);
        }
        for (Fund f : funds) fundHistory(f);
    }

    static LocalDate date(int ymd) { return LocalDate.of(ymd / 10000, ymd / 100 % 100, ymd % 100); }
    static int ymd(LocalDate d) { return Integer.parseInt(d.format(DateTimeFormatter.BASIC_ISO_DATE)); }
    static Random rng(String code, int salt) { return new Random(code.hashCode() * 31L + salt); }

    /** Time HHMM of minute point i: 09:30..11:30 (i 0..120), 13:01..15:00 (i 121..240). */
    static int hhmm(int i) {
        int min = i <= 120 ? 9 * 60 + 30 + i : 13 * 60 + i - 120;
        return min / 60 * 100 + min % 60;
    }

    /** Packed date-time of minute K-lines: minute | hour<<6 | day<<11 | month<<16 | year<<20. */
    static int packed(int ymd, int hhmm) {
        return hhmm % 100 | hhmm / 100 << 6 | ymd % 100 << 11 | ymd / 100 % 100 << 16 | ymd / 10000 << 20;
    }

    /** 241 minute points from OPEN to LAST, touching HIGH and LOW; ticks split each minute's volume. */
    private void minutes(Sec s) {
        Random r = rng(s.code, 0);
        int n = 241, th = 1 + r.nextInt(n - 2), tl;
        do tl = 1 + r.nextInt(n - 2); while (tl == th);
        int[][] at = {{0, s.open}, {th, s.high}, {tl, s.low}, {n - 1, s.last}};
        Arrays.sort(at, Comparator.comparingInt(a -> a[0]));
        s.mt = new int[n]; s.mp = new int[n]; s.mv = new int[n]; s.ma = new int[n];
        double[] w = new double[n];
        double sum = 0;
        for (int i = 0, k = 0; i < n; i++) {
            while (at[k + 1][0] < i) k++;
            double f = (i - at[k][0]) / (double) Math.max(1, at[k + 1][0] - at[k][0]);
            double p = at[k][1] + f * (at[k + 1][1] - at[k][1]) + (s.high - s.low) * 0.08 * (r.nextDouble() * 2 - 1);
            boolean anchor = i == at[k][0] || i == at[k + 1][0];
            s.mp[i] = anchor ? (i == at[k][0] ? at[k][1] : at[k + 1][1]) : (int) Math.max(s.low, Math.min(s.high, Math.round(p)));
            s.mt[i] = hhmm(i);
            double u = (i - 120) / 120.0;
            sum += w[i] = (i == 0 ? 4 : 1) + 1.5 * u * u + 0.8 * r.nextDouble();
        }
        long cum = 0, pv = 0;
        List<int[]> ticks = new ArrayList<>();
        int prevTick = s.prev;
        for (int i = 0; i < n; i++) {
            int v = i == n - 1 ? (int) (s.vol - cum) : (int) (s.vol * w[i] / sum);
            cum += v; pv += (long) s.mp[i] * v;
            s.mv[i] = (int) cum;
            s.ma[i] = cum > 0 ? (int) (pv / cum) : s.mp[i];
            int k = Math.min(v, 1 + r.nextInt(3)), left = v, from = i == 0 ? s.open : s.mp[i - 1];
            for (int j = 0; j < k; j++) {
                int sec = 59 * (j + 1) / (k + 1) + r.nextInt(60 / (k + 1));
                int p = j == k - 1 ? s.mp[i] : from + (s.mp[i] - from) * (j + 1) / k;
                int tv = j == k - 1 ? left : Math.max(1, Math.min(left - (k - 1 - j), left / (k - j) + r.nextInt(3) - 1));
                left -= tv;
                boolean buy = p > prevTick || p == prevTick && r.nextBoolean();
                if (!buy) s.inner += tv;
                ticks.add(new int[]{s.mt[i] * 100 + Math.min(59, sec), buy ? p | 0x80000000 : p, tv});
                prevTick = p;
            }
        }
        s.ticks = ticks.toArray(new int[0][]);
    }

    /** Daily K-lines: today from the file, earlier days walked back from the previous close. */
    private void daily(Sec s) {
        Random r = rng(s.code, 1);
        int n = dates.length;
        s.days = new int[n][];
        s.days[n - 1] = new int[]{day, s.open, s.high, s.low, s.last, s.vol, s.amt};
        double c = s.prev;
        for (int k = n - 2; k >= 0; k--) {
            double pc = c / (1 + Math.max(-0.09, Math.min(0.09, r.nextGaussian() * 0.015)));
            double o = pc * (1 + r.nextGaussian() * 0.005);
            double h = Math.max(o, c) * (1 + Math.abs(r.nextGaussian()) * 0.006);
            double l = Math.min(o, c) * (1 - Math.abs(r.nextGaussian()) * 0.006);
            double v = s.vol * (0.6 + 0.8 * r.nextDouble());
            double a = s.vol == 0 ? 0 : s.amt * v / s.vol * (o + c) / 2 / Math.max(1, s.last);
            s.days[k] = new int[]{dates[k], px(o), px(h), px(l), px(c), (int) v, (int) a};
            c = pc;
        }
    }

    private static int px(double p) { return (int) Math.max(1, Math.round(p)); }

    /** K-lines of a period: 1/2/3/4/5 = 1/5/15/30/60 minutes (today only), 7 day, 8 week, 9 month. */
    int[][] bars(Sec s, int period) {
        if (period == 7) return s.days;
        if (period == 8 || period == 9) {
            List<int[]> out = new ArrayList<>();
            int key = -1;
            for (int[] d : s.days) {
                LocalDate ld = date(d[0]);
                int k = period == 9 ? d[0] / 100 : ld.get(IsoFields.WEEK_BASED_YEAR) * 100 + ld.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
                if (k != key) { out.add(d.clone()); key = k; continue; }
                merge(out.get(out.size() - 1), d[0], d[2], d[3], d[4], d[5], d[6]);
            }
            return out.toArray(new int[0][]);
        }
        int g = period == 1 ? 1 : period == 2 ? 5 : period == 3 ? 15 : period == 4 ? 30 : period == 5 ? 60 : 0;
        if (g == 0) return null;
        List<int[]> out = new ArrayList<>();
        for (int i = 0; i < s.mp.length; i++) {        // the 09:30 point joins the first bar
            int o = i == 0 ? s.open : s.mp[i - 1], c = s.mp[i], v = s.mv[i] - (i == 0 ? 0 : s.mv[i - 1]);
            int a = s.vol == 0 ? 0 : (int) ((long) s.amt * v / s.vol), t = packed(day, s.mt[i]);
            int grp = i == 0 ? 0 : (i - 1) / g;
            if (grp < out.size()) merge(out.get(grp), t, Math.max(o, c), Math.min(o, c), c, v, a);
            else out.add(new int[]{t, o, Math.max(o, c), Math.min(o, c), c, v, a});
        }
        return out.toArray(new int[0][]);
    }

    private static void merge(int[] b, int date, int h, int l, int c, int v, int a) {
        b[0] = date; b[2] = Math.max(b[2], h); b[3] = Math.min(b[3], l); b[4] = c; b[5] += v; b[6] += a;
    }

    /** The last count rows whose first column is at most end (0 = latest). */
    static int[][] window(int[][] rows, int end, int count) {
        int to = rows.length;
        if (end != 0) while (to > 0 && rows[to - 1][0] > end) to--;
        return Arrays.copyOfRange(rows, Math.max(0, to - count), to);
    }

    // ---- metrics (percentages in 0.01 %, DDX family in 0.001) ----

    static int pct(long part, long base) { return base == 0 ? 0 : (int) (part * 10000 / base); }
    static int change(Sec s) { return pct(s.last - s.prev, s.prev); }
    static int turnover(Sec s) { return pct(s.vol, s.flt); }
    static int amplitude(Sec s) { return pct(s.high - s.low, s.prev); }
    static int riseSpeed(Sec s) { return pct(s.mp[240] - s.mp[235], s.mp[235]); }
    static boolean halted(Sec s) { return s.vol == 0 && s.type != 0; }

    /** Volume ratio (量比) x100: today's volume against the average of the 5 days before. */
    static int volRatio(Sec s) {
        long sum = 0;
        int n = s.days.length;
        for (int k = Math.max(0, n - 6); k < n - 1; k++) sum += s.days[k][5];
        return sum == 0 ? 0 : (int) (s.vol * 100L * Math.min(5, n - 1) / sum);
    }

    /** Order book: 卖五..卖一 (last+5..last+1) then 买一..买五 (last..last-4); the tick is one price unit. */
    static int[][] book(Sec s) {
        Random r = rng(s.code, 2);
        int[][] b = new int[10][];
        int base = Math.max(10, s.vol / 2000);
        for (int i = 0; i < 10; i++) b[i] = new int[]{Math.max(0, s.last + 5 - i), s.type == 0 ? 0 : 1 + r.nextInt(base)};
        return b;
    }

    /** 委比 in 0.01 %: (bid volume - ask volume) / (bid + ask). */
    static int bidRatio(Sec s) {
        int[][] b = book(s);
        long ask = 0, bid = 0;
        for (int i = 0; i < 10; i++) if (i < 5) ask += b[i][1]; else bid += b[i][1];
        return pct(bid - ask, bid + ask);
    }

    static int prevClose(Sec s, int k) { return k > 0 ? s.days[k - 1][4] : s.days[0][1]; }
    static int ddx(Sec s, int k) { int[] d = s.days[k]; return pct(d[4] - d[1], prevClose(s, k)) ; }
    static int ddy(Sec s, int k) { int[] d = s.days[k]; return pct(d[4] - (d[2] + d[3]) / 2, prevClose(s, k)); }

    static int ma(Sec s, int k, int n) {
        long sum = 0;
        int from = Math.max(0, k - n + 1);
        for (int i = from; i <= k; i++) sum += s.days[i][4];
        return (int) (sum / (k - from + 1));
    }

    /** ddx, ddy, ddz, 60-day ddx, 60-day ddy, red days of the last 10, red streak (today). */
    static int[] flow(Sec s) {
        int n = s.days.length, x60 = 0, y60 = 0, red = 0, streak = 0;
        for (int k = Math.max(0, n - 60); k < n; k++) { x60 += ddx(s, k); y60 += ddy(s, k); }
        for (int k = Math.max(0, n - 10); k < n; k++) if (ddx(s, k) > 0) red++;
        for (int k = n - 1; k >= 0 && ddx(s, k) > 0; k--) streak++;
        int x = ddx(s, n - 1), y = ddy(s, n - 1);
        return new int[]{x, y, x + y, x60, y60, red, streak};
    }

    /** Change and turnover over the last n days, 0.01 %. */
    static int changeN(Sec s, int n) { int k = Math.max(0, s.days.length - 1 - n); return pct(s.last - s.days[k][4], s.days[k][4]); }
    static int turnoverN(Sec s, int n) {
        long v = 0;
        for (int k = Math.max(0, s.days.length - n); k < s.days.length; k++) v += s.days[k][5];
        return pct(v, s.flt);
    }

    /** The value a list is sorted by (2955 sort keys, 2103 rank codes); 0 = keep the file order. */
    static long metric(Sec s, int key) {
        switch (key) {
            case 1: return change(s);
            case 4: return s.last;
            case 5: return changeN(s, 7);
            case 6: return turnoverN(s, 7);
            case 7: return changeN(s, 30);
            case 8: return turnoverN(s, 30);
            case 20: return volRatio(s);
            case 21: return turnover(s);
            case 22: return amplitude(s);
            case 23: return s.pe;
            case 24: return s.pb;
            case 25: return riseSpeed(s);
            case 26: return bidRatio(s);
            default: return key >= 10 && key <= 16 ? flow(s)[key - 10] : 0;
        }
    }

    static List<Sec> sorted(List<Sec> l, int key, int order) {
        List<Sec> out = new ArrayList<>(l);
        if (key != 0) out.sort((a, b) -> order == 0 ? Long.compare(metric(b, key), metric(a, key)) : Long.compare(metric(a, key), metric(b, key)));
        return out;
    }

    /** The securities of a list type or category; 1000 + n: the members of the n-th sector (list 105). */
    List<Sec> inList(int list) {
        List<Sec> out = new ArrayList<>(), sectors = list > 1000 ? inList(105) : null;
        if (sectors != null) return list - 1001 < sectors.size() ? new ArrayList<>(sectors.get(list - 1001).mem) : out;
        for (Sec s : secs) if (s.lists.contains(list)) out.add(s);
        return out;
    }

    /** Securities matching what a user typed: exact code, else code suffix (digits), else pinyin or name. */
    List<Sec> find(String q) {
        q = q == null ? "" : q.trim().toUpperCase();
        List<Sec> out = new ArrayList<>();
        if (q.isEmpty()) return out;
        if (byCode.containsKey(q)) { out.add(byCode.get(q)); return out; }
        boolean digits = q.chars().allMatch(Character::isDigit);
        for (Sec s : secs)
            if (digits ? s.code.endsWith(q) : s.py.startsWith(q) || s.name.equals(q)) out.add(s);
        return out;
    }

    // ---- funds ----

    Fund fund(String code) {
        for (Fund f : funds) if (f.code.equals(code)) return f;
        return null;
    }

    /** One row per trading day: the last two from the file, the earlier ones walked back. */
    private void fundHistory(Fund f) {
        Random r = rng(f.code, 3);
        int n = dates.length;
        f.hist = new int[n][];
        int x = f.a, y = f.kind == 0 ? f.c : f.b, px = f.kind == 0 ? f.b : f.c, py = f.d;
        f.hist[n - 1] = new int[]{dates[n - 1], x, y};
        for (int k = n - 2; k >= 0; k--) {
            if (k < n - 2) {
                int dx = (int) (px * r.nextGaussian() * (f.kind == 0 ? 0.01 : 0.02));
                px = Math.max(1, px - dx);
                py = f.kind == 0 ? py - dx : Math.max(1, py + (int) (py * r.nextGaussian() * 0.01));
            }
            f.hist[k] = new int[]{dates[k], px, py};
        }
    }

    /** The four quarter-ends before the day, newest first. */
    int[] quarters() {
        LocalDate d = date(day).withDayOfMonth(1);
        int[] q = new int[4];
        for (int i = 0; i < 4; i++) {
            do d = d.minusMonths(1); while (d.getMonthValue() % 3 != 0);
            q[i] = ymd(d.withDayOfMonth(d.lengthOfMonth()));
        }
        return q;
    }
}
