/*
 * Each public call wraps its work in a lambda that run() executes in the background and whose
 * returned Runnable is posted to the main thread. A null callback skips the work, so no request is
 * made. A transport error, a non-200 code, an empty body or unparsable JSON becomes a
 * CalendarException, and its ErrorResponse is passed to the callback in place of data. Sorting
 * looks up the sort field's enum name in a key map; a name with no entry leaves the items in the
 * back end's order.
 */
package com.bralador.xplat.standin;

import com.bralador.xplat.core.CalendarEventsApi;
import com.bralador.xplat.core.CalendarRatings;
import com.bralador.xplat.core.CalendarRatingsCallback;
import com.bralador.xplat.core.CalendarRatingsItem;
import com.bralador.xplat.core.CalendarRatingsResponse;
import com.bralador.xplat.core.Conference;
import com.bralador.xplat.core.ConferenceCallback;
import com.bralador.xplat.core.ConferenceCondition;
import com.bralador.xplat.core.ConferenceItem;
import com.bralador.xplat.core.ConferenceResponse;
import com.bralador.xplat.core.DividendCallback;
import com.bralador.xplat.core.DividendItem;
import com.bralador.xplat.core.DividendResponse;
import com.bralador.xplat.core.DividendSortFields;
import com.bralador.xplat.core.Dividends;
import com.bralador.xplat.core.DividendsConditions;
import com.bralador.xplat.core.EarningItem;
import com.bralador.xplat.core.Earnings;
import com.bralador.xplat.core.EarningsCallback;
import com.bralador.xplat.core.EarningsConditions;
import com.bralador.xplat.core.EarningsResponse;
import com.bralador.xplat.core.EarningsSortFields;
import com.bralador.xplat.core.Economics;
import com.bralador.xplat.core.EconomicsCallback;
import com.bralador.xplat.core.EconomicsItem;
import com.bralador.xplat.core.EconomicsResponse;
import com.bralador.xplat.core.EconomicsSortFields;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.EventCountCallback;
import com.bralador.xplat.core.EventCountResponse;
import com.bralador.xplat.core.EventCounts;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.Ipos;
import com.bralador.xplat.core.IposCallback;
import com.bralador.xplat.core.IposItem;
import com.bralador.xplat.core.IposResponse;
import com.bralador.xplat.core.IposSortFields;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.RatingsConditions;
import com.bralador.xplat.core.RatingsSortFields;
import com.bralador.xplat.core.SortOrder;
import com.bralador.xplat.core.Splits;
import com.bralador.xplat.core.SplitsCallback;
import com.bralador.xplat.core.SplitsItem;
import com.bralador.xplat.core.SplitsResponse;
import com.bralador.xplat.core.SplitsSortFields;
import com.bralador.xplat.core.XplatCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's CalendarEventsApi (see StandInCore). Every call reads the events of
 * the range from the back end (GET {svc:calendar_events}/v1/{kind}?symbols=&amp;from=&amp;to=, see
 * CalendarService), computes the sub-counts, applies the condition and the sort asked for, and
 * answers on the main thread. As the app calls it, the "token" argument carries the symbols
 * (comma-separated; null for the whole market); getTodaysEventCounts and getUpcomingEventCounts get
 * (watchlist id, symbols). Dividends read the symbols' quotes ({svc:mds}/v1/quotes) for their asset
 * type and yield. Event counts: one entry a day of the range; today's counts: today's entry only
 * when it has events; upcoming counts: the days with events within the next quarter (91 days from
 * tomorrow), in date order. The counts of a symbol list are those symbols' events only: economic
 * releases, which belong to no symbol, count for the whole market (no symbols or none given).
 */
public class StandInCalendarEventsApi extends CalendarEventsApi {
    private static final int UPCOMING_DAYS = 91;
    private final StandInCore core;

    public StandInCalendarEventsApi(StandInCore core) {
        this.core = core;
    }

    // ---------------------------------------------------------------------------------------
    // counts

    @Override
    public void getTodaysEventCounts(@Nonnull String eventType, @CheckForNull String token, @CheckForNull EventCountCallback callback) {
        Date today = new Date();
        // a day without events has no entry, as CalendarEventCountPresenter reads it
        counts(token, today, today, true, callback);
    }

    @Override
    public void getEventCounts(@CheckForNull String token, @Nonnull Date startDate, @Nonnull Date endDate, @CheckForNull EventCountCallback callback) {
        counts(token, startDate, endDate, false, callback);
    }

    @Override
    public void getUpcomingEventCounts(@Nonnull String eventType, @CheckForNull String token, @CheckForNull EventCountCallback callback) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        Date from = c.getTime();
        c.add(Calendar.DAY_OF_MONTH, UPCOMING_DAYS - 1);
        counts(token, from, c.getTime(), true, callback);
    }

    private void counts(String symbols, Date from, Date to, boolean onlyWithEvents, EventCountCallback callback) {
        run(callback == null ? null : () -> {
            try {
                Map<LocalDate, long[]> days = new LinkedHashMap<>();
                for (LocalDate d = local(from); !d.isAfter(local(to)); d = d.plusDays(1)) {
                    days.put(d, new long[30]);
                }
                for (Earn e : earnings(symbols, from, to)) add(days, e.item.getStartDate(), 17 + e.kind, 21);
                for (DividendItem d : dividends(symbols, from, to)) {
                    add(days, d.getDateExDividend(), "ETF".equals(d.getDividendGroup()) ? 1 : 2, 5);
                    add(days, d.getDateExDividend(), d.getDividendType().startsWith(">") ? 3 : 4, -1);
                }
                for (ConferenceItem c : conferences(symbols, from, to)) add(days, c.getDate(), 6, 16);
                if (symbols == null || symbols.isEmpty()) {
                    for (EconomicsItem e : economics(from, to)) add(days, e.getDate(), 22, -1);
                }
                for (IposItem i : ipos(symbols, from, to)) add(days, i.getDate(), 23, -1);
                for (CalendarRatingsItem r : ratings(symbols, from, to)) {
                    add(days, r.getDateUpdated(), "Downgrade".equals(r.getRatingChange()) ? 24 : "Upgrade".equals(r.getRatingChange()) ? 26 : 25, 27);
                }
                for (SplitsItem s : splits(symbols, from, to)) add(days, s.getDateExDistribution(), 28, -1);
                ArrayList<EventCounts> out = new ArrayList<>();
                for (Map.Entry<LocalDate, long[]> e : days.entrySet()) {
                    long[] n = e.getValue();
                    n[29] = n[5] + n[16] + n[21] + n[22] + n[23] + n[27] + n[28];
                    if (onlyWithEvents && n[29] == 0) continue;
                    out.add(new EventCounts(date(e.getKey()), n[1], n[2], n[3], n[4], n[5], n[6], n[7], n[8], n[9], n[10], n[11],
                            n[12], n[13], n[14], n[15], n[16], n[17], n[18], n[19], n[20], n[21], n[22], n[23], n[24], n[25], n[26],
                            n[27], n[28], n[29]));
                }
                EventCountResponse response = new EventCountResponse(out, null);
                return () -> callback.callback(response);
            } catch (CalendarException e) {
                return () -> callback.callback(new EventCountResponse(null, e.error));
            }
        });
    }

    /** Adds one event of the day: to count index i and to its kind's total (when total >= 0). */
    private static void add(Map<LocalDate, long[]> days, Date date, int i, int total) {
        long[] n = days.get(local(date));
        if (n == null) return;
        n[i]++;
        if (total >= 0) n[total]++;
    }

    // ---------------------------------------------------------------------------------------
    // events

    @Override
    public void getEarnings(@CheckForNull String token, @Nonnull Date startDate, @Nonnull Date endDate, @Nonnull EarningsSortFields sortField,
                            @Nonnull SortOrder sortOrder, @Nonnull EarningsConditions filter, @CheckForNull EarningsCallback callback) {
        run(callback == null ? null : () -> {
            try {
                long[] n = new long[4];
                ArrayList<EarningItem> items = new ArrayList<>();
                for (Earn e : earnings(token, startDate, endDate)) {
                    n[e.kind]++;
                    if (filter == EarningsConditions.ALL || filter.ordinal() - 1 == e.kind) items.add(e.item);
                }
                Map<String, Function<EarningItem, Comparable<?>>> keys = new HashMap<>();
                keys.put("SYMBOL", EarningItem::getSymbol);
                keys.put("COMPANY_NAME", EarningItem::getCompany);
                keys.put("EARNINGS_CURRQ_EST", EarningItem::getNonGaapConsensus);
                keys.put("NON_GAAP_ACTUAL", EarningItem::getNonGaapActual);
                keys.put("GAAP_ACTUAL", EarningItem::getGaapActual);
                keys.put("QPERIOD_ENDING", EarningItem::getPeriodEnd);
                sort(items, keys.get(sortField.name()), sortOrder);
                Earnings earnings = new Earnings(n[0], n[1], n[2], n[3], n[0] + n[1] + n[2] + n[3], items);
                return () -> callback.callback(new EarningsResponse(earnings, null));
            } catch (CalendarException e) {
                return () -> callback.callback(new EarningsResponse(null, e.error));
            }
        });
    }

    @Override
    public void getDividends(@CheckForNull String token, @Nonnull Date startDate, @Nonnull Date endDate, @Nonnull DividendSortFields sortField,
                             @Nonnull SortOrder sortOrder, @Nonnull DividendsConditions filter, @CheckForNull DividendCallback callback) {
        run(callback == null ? null : () -> {
            try {
                long etfs = 0, stocks = 0, over = 0, under = 0;
                ArrayList<DividendItem> items = new ArrayList<>();
                for (DividendItem d : dividends(token, startDate, endDate)) {
                    boolean high = d.getDividendType().startsWith(">");
                    if ("ETF".equals(d.getDividendGroup())) etfs++; else stocks++;
                    if (high) over++; else under++;
                    if (filter == DividendsConditions.ALL || (filter == DividendsConditions.GREATER_THAN_3_PERCENT) == high) items.add(d);
                }
                Map<String, Function<DividendItem, Comparable<?>>> keys = new HashMap<>();
                keys.put("SYMBOL", DividendItem::getSymbol);
                keys.put("COMPANY_NAME", DividendItem::getCompany);
                keys.put("DIVIDEND_TYPE", DividendItem::getDividendType);
                keys.put("PAYMENT_AMOUNT", DividendItem::getAmount);
                keys.put("EX_DIVIDEND_DATE", DividendItem::getDateExDividend);
                keys.put("DECLARATION_DATE", DividendItem::getDateDeclared);
                keys.put("PAYMENT_DATE", DividendItem::getDatePayment);
                keys.put("RECORD_DATE", DividendItem::getDateRecord);
                sort(items, keys.get(sortField.name()), sortOrder);
                Dividends dividends = new Dividends(etfs, stocks, over, under, items);
                return () -> callback.callback(new DividendResponse(dividends, null));
            } catch (CalendarException e) {
                return () -> callback.callback(new DividendResponse(null, e.error));
            }
        });
    }

    @Override
    public void getRatings(@CheckForNull String token, @Nonnull Date startDate, @Nonnull Date endDate, @Nonnull RatingsSortFields sortField,
                           @Nonnull SortOrder sortOrder, @Nonnull RatingsConditions filter, @CheckForNull CalendarRatingsCallback callback) {
        run(callback == null ? null : () -> {
            try {
                long down = 0, up = 0, initiated = 0;
                ArrayList<CalendarRatingsItem> items = new ArrayList<>();
                for (CalendarRatingsItem r : ratings(token, startDate, endDate)) {
                    String change = r.getRatingChange();
                    if ("Downgrade".equals(change)) down++; else if ("Upgrade".equals(change)) up++; else initiated++;
                    if (filter == RatingsConditions.ALL
                            || (filter == RatingsConditions.DOWNGRADED && "Downgrade".equals(change))
                            || (filter == RatingsConditions.UPGRADED && "Upgrade".equals(change))
                            || (filter == RatingsConditions.INITIATED && "Initiated".equals(change))) {
                        items.add(r);
                    }
                }
                Map<String, Function<CalendarRatingsItem, Comparable<?>>> keys = new HashMap<>();
                keys.put("TICKER", CalendarRatingsItem::getSymbol);
                keys.put("COMPANY_NAME", CalendarRatingsItem::getCompany);
                keys.put("BROKERAGE_FIRM", CalendarRatingsItem::getResearchFirm);
                keys.put("RATINGS_CHANGE", CalendarRatingsItem::getRatingChange);
                keys.put("RATING_NEW", CalendarRatingsItem::getRatingNew);
                keys.put("RATING_OLD", CalendarRatingsItem::getRatingOld);
                sort(items, keys.get(sortField.name()), sortOrder);
                CalendarRatings ratings = new CalendarRatings(down, up, initiated, down + up + initiated, items);
                return () -> callback.callback(new CalendarRatingsResponse(ratings, null));
            } catch (CalendarException e) {
                return () -> callback.callback(new CalendarRatingsResponse(null, e.error));
            }
        });
    }

    @Override
    public void getSplits(@CheckForNull String token, @Nonnull Date startDate, @Nonnull Date endDate, @Nonnull SplitsSortFields sortField,
                          @Nonnull SortOrder sortOrder, @CheckForNull SplitsCallback callback) {
        run(callback == null ? null : () -> {
            try {
                ArrayList<SplitsItem> items = splits(token, startDate, endDate);
                Map<String, Function<SplitsItem, Comparable<?>>> keys = new HashMap<>();
                keys.put("SYMBOL", SplitsItem::getSymbol);
                keys.put("COMPANY_NAME", SplitsItem::getCompany);
                keys.put("SPLIT_RATIO", SplitsItem::getSplitRatio);
                keys.put("DECLARATION_DATE", SplitsItem::getDateDeclared);
                keys.put("EX_DISTRIBUTION_DATE", SplitsItem::getDateExDistribution);
                keys.put("PAYMENT_DATE", SplitsItem::getDatePayment);
                keys.put("RECORD_DATE", SplitsItem::getDateRecord);
                sort(items, keys.get(sortField.name()), sortOrder);
                return () -> callback.callback(new SplitsResponse(new Splits(items), null));
            } catch (CalendarException e) {
                return () -> callback.callback(new SplitsResponse(null, e.error));
            }
        });
    }

    @Override
    public void getIpos(@CheckForNull String token, @Nonnull Date startDate, @Nonnull Date endDate, @Nonnull IposSortFields sortField,
                        @Nonnull SortOrder sortOrder, @CheckForNull IposCallback callback) {
        run(callback == null ? null : () -> {
            try {
                ArrayList<IposItem> items = ipos(token, startDate, endDate);
                Map<String, Function<IposItem, Comparable<?>>> keys = new HashMap<>();
                keys.put("SYMBOL", IposItem::getSymbol);
                keys.put("COMPANY_NAME", IposItem::getCompany);
                keys.put("AMT_OFFERING_SIZE", IposItem::getAmountOffering);
                keys.put("NUMBER_OF_SHARES", IposItem::getNumberShares);
                sort(items, keys.get(sortField.name()), sortOrder);
                return () -> callback.callback(new IposResponse(new Ipos(items), null));
            } catch (CalendarException e) {
                return () -> callback.callback(new IposResponse(null, e.error));
            }
        });
    }

    @Override
    public void getEconomics(@CheckForNull String token, @Nonnull Date startDate, @Nonnull Date endDate, @Nonnull EconomicsSortFields sortField,
                             @Nonnull SortOrder sortOrder, @CheckForNull EconomicsCallback callback) {
        run(callback == null ? null : () -> {
            try {
                ArrayList<EconomicsItem> items = economics(startDate, endDate);
                Map<String, Function<EconomicsItem, Comparable<?>>> keys = new HashMap<>();
                keys.put("DATE", EconomicsItem::getDate);
                keys.put("TIME", EconomicsItem::getTime);
                keys.put("ECONOMICS_RELEASE", EconomicsItem::getEconomicsRelease);
                keys.put("CONSENSUS", EconomicsItem::getConsensus);
                keys.put("ACTUAL", EconomicsItem::getActual);
                keys.put("PRIOR_ACTUAL", EconomicsItem::getActualPrior);
                sort(items, keys.get(sortField.name()), sortOrder);
                return () -> callback.callback(new EconomicsResponse(new Economics(items), null));
            } catch (CalendarException e) {
                return () -> callback.callback(new EconomicsResponse(null, e.error));
            }
        });
    }

    @Override
    public void getConference(@CheckForNull String token, @Nonnull Date startDate, @Nonnull Date endDate, @Nonnull ConferenceCondition filter,
                              @CheckForNull ConferenceCallback callback) {
        run(callback == null ? null : () -> {
            try {
                ArrayList<ConferenceItem> items = new ArrayList<>();
                for (ConferenceItem c : conferences(token, startDate, endDate)) {
                    if (filter == ConferenceCondition.ALL || filter == ConferenceCondition.ANALYST) items.add(c);
                }
                return () -> callback.callback(new ConferenceResponse(new Conference(items), null));
            } catch (CalendarException e) {
                return () -> callback.callback(new ConferenceResponse(null, e.error));
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // the back end's events as the core's items

    /** An earning with its kind: 0 beat, 1 met, 2 missed, 3 unreported (EarningsConditions order - 1). */
    private static final class Earn {
        final EarningItem item;
        final int kind;

        Earn(EarningItem item, int kind) {
            this.item = item;
            this.kind = kind;
        }
    }

    private List<Earn> earnings(String symbols, Date from, Date to) throws CalendarException {
        List<Earn> out = new ArrayList<>();
        for (JSONObject o : fetch("earnings", symbols, from, to)) {
            Date date = date(o);
            double est = o.optDouble("EarningsCurQEst", 0);
            boolean reported = !o.isNull("Actual") && o.has("Actual");
            double actual = reported ? o.optDouble("EarningsCurQ", 0) : 0;
            int kind = !reported ? 3 : actual > est ? 0 : actual == est ? 1 : 2;
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            String period = new SimpleDateFormat("MM/yyyy", Locale.US).format(quarterEnd(c));
            out.add(new Earn(new EarningItem(symbol(o), company(o), "Confirmed", period, "After", date, est,
                    reported ? actual : Double.NaN, reported ? actual : Double.NaN), kind));
        }
        return out;
    }

    /** The end of the quarter before the one holding the date (the reported period). */
    private static Date quarterEnd(Calendar c) {
        Calendar end = (Calendar) c.clone();
        end.set(Calendar.MONTH, (c.get(Calendar.MONTH) / 3) * 3);
        end.set(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.DAY_OF_MONTH, -1);
        return end.getTime();
    }

    private ArrayList<DividendItem> dividends(String symbols, Date from, Date to) throws CalendarException {
        List<JSONObject> events = fetch("dividends", symbols, from, to);
        StringBuilder wanted = new StringBuilder();
        for (JSONObject o : events) wanted.append(wanted.length() > 0 ? "," : "").append(symbol(o));
        JSONObject quotes = new JSONObject();
        if (wanted.length() > 0) {
            HashMap<String, String> query = new HashMap<>();
            query.put("symbols", wanted.toString());
            quotes = json(core.getServiceUrl(XplatCore.URL_MDS) + "/v1/quotes", query);
        }
        ArrayList<DividendItem> out = new ArrayList<>();
        for (JSONObject o : events) {
            JSONObject q = quotes.optJSONObject(symbol(o));
            boolean etf = q != null && "ETF".equalsIgnoreCase(q.optString("assetType"));
            double yield = q != null ? q.optDouble("divYield", 0) : 0;
            out.add(new DividendItem(symbol(o), company(o), etf ? "ETF" : "Stock", yield > 3 ? ">3%" : "<=3%",
                    o.optDouble("PaymentAmount", 0), dateOf(o, "ExDividendDate"), dateOf(o, "DeclarationDate"),
                    dateOf(o, "PaymentDate"), dateOf(o, "RecordDate")));
        }
        return out;
    }

    private ArrayList<CalendarRatingsItem> ratings(String symbols, Date from, Date to) throws CalendarException {
        ArrayList<CalendarRatingsItem> out = new ArrayList<>();
        for (JSONObject o : fetch("ratings", symbols, from, to)) {
            String action = o.optString("action");
            String change = "UPGRADE".equals(action) ? "Upgrade" : "DOWNGRADE".equals(action) ? "Downgrade" : "Initiated";
            out.add(new CalendarRatingsItem(symbol(o), company(o), o.optString("firm"), change,
                    o.optString("ratingTo"), o.optString("ratingFrom", "--"), date(o)));
        }
        return out;
    }

    private ArrayList<SplitsItem> splits(String symbols, Date from, Date to) throws CalendarException {
        ArrayList<SplitsItem> out = new ArrayList<>();
        for (JSONObject o : fetch("splits", symbols, from, to)) {
            out.add(new SplitsItem(symbol(o), company(o), o.optString("SplitRatio"), dateOf(o, "DeclarationDate"),
                    dateOf(o, "ExDistributionDate"), dateOf(o, "RecordDate"), dateOf(o, "PaymentDate")));
        }
        return out;
    }

    private ArrayList<IposItem> ipos(String symbols, Date from, Date to) throws CalendarException {
        ArrayList<IposItem> out = new ArrayList<>();
        for (JSONObject o : fetch("ipos", symbols, from, to)) {
            double low = o.optDouble("AmtExpPriceLow", 0), high = o.optDouble("AmtExpPriceHigh", 0);
            out.add(new IposItem(symbol(o), company(o), o.optDouble("AmtOfferingSize", 0), (low + high) / 2,
                    o.optLong("NumberOfShares", 0), high, low, date(o)));
        }
        return out;
    }

    private ArrayList<EconomicsItem> economics(Date from, Date to) throws CalendarException {
        ArrayList<EconomicsItem> out = new ArrayList<>();
        for (JSONObject o : fetch("economics", null, from, to)) {
            String unit = o.optString("unit");
            Date date = date(o);
            String month = new SimpleDateFormat("MMM", Locale.US).format(date);
            out.add(new EconomicsItem(o.optString("time"), o.optString("eventName"), month, value(o, "actual", unit), "--",
                    value(o, "consensus", unit), value(o, "prior", unit), value(o, "consensus", unit), date));
        }
        return out;
    }

    private ArrayList<ConferenceItem> conferences(String symbols, Date from, Date to) throws CalendarException {
        ArrayList<ConferenceItem> out = new ArrayList<>();
        for (JSONObject o : fetch("conferences", symbols, from, to)) {
            out.add(new ConferenceItem(company(o) + " (" + symbol(o) + ") " + o.optString("EventName"), o.optString("Industry", "--"),
                    "Analyst", "--", "--", "US", "Conference call", date(o)));
        }
        return out;
    }

    private static String value(JSONObject o, String key, String unit) {
        return o.isNull(key) || !o.has(key) ? "--" : o.optDouble(key) + unit;
    }

    private static String symbol(JSONObject o) {
        return o.optString("Symbol", o.optString("symbol"));
    }

    private static String company(JSONObject o) {
        return o.optString("CompanyName", o.optString("companyName"));
    }

    private static Date date(JSONObject o) {
        return new Date(o.has("Date") ? o.optLong("Date") : o.optLong("date"));
    }

    private static Date dateOf(JSONObject o, String key) {
        return o.has(key) ? new Date(o.optLong(key)) : date(o);
    }

    /** The kind's events of the symbols (null: the whole market) from the day of from to the day of to. */
    private List<JSONObject> fetch(String kind, String symbols, Date from, Date to) throws CalendarException {
        HashMap<String, String> query = new HashMap<>();
        if (symbols != null) query.put("symbols", symbols);
        query.put("from", local(from).toString());
        query.put("to", local(to).toString());
        JSONArray items = json(core.getServiceUrl(XplatCore.URL_CALENDAR_EVENTS) + "/v1/" + kind, query).optJSONArray("items");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            out.add(items.optJSONObject(i));
        }
        return out;
    }

    private JSONObject json(String url, HashMap<String, String> query) throws CalendarException {
        HttpResponse http = core.request(new NetworkRequest(Method.GET, url, null, query, null, null, 30000, 0));
        if (http.getError() != null || http.getHttpCode() != 200 || http.getData() == null) {
            throw new CalendarException(new ErrorResponse(http.getError() != null ? http.getError() : "HTTP " + http.getHttpCode(),
                    http.getHttpCode()));
        }
        try {
            return new JSONObject(http.getData());
        } catch (JSONException e) {
            throw new CalendarException(new ErrorResponse("Bad calendar answer: " + e.getMessage(), http.getHttpCode()));
        }
    }

    private static <T> void sort(List<T> items, @CheckForNull Function<T, Comparable<?>> key, SortOrder order) {
        if (key == null) return;
        @SuppressWarnings({"unchecked", "rawtypes"})
        Comparator<T> c = Comparator.comparing(t -> (Comparable) key.apply(t), Comparator.nullsLast(Comparator.naturalOrder()));
        items.sort(order == SortOrder.DESC ? c.reversed() : c);
    }

    private static LocalDate local(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Runs the work in the background and its answer (if any) on the main thread. */
    private void run(@CheckForNull Work work) {
        if (work == null) return;
        core.runInBackground("Xplat:calendarEvents", () -> {
            Runnable answer = work.call();
            core.runOnMainThread(answer);
        });
    }

    private interface Work {
        Runnable call();
    }

    private static final class CalendarException extends Exception {
        final ErrorResponse error;

        CalendarException(ErrorResponse error) {
            super(error.getError());
            this.error = error;
        }
    }
}
