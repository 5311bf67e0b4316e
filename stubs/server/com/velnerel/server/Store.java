package com.velnerel.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The merchant stand-in's in-memory store: one hotel's data, loaded from seed.json (dates there are
 * day offsets from today), and the work behind each endpoint. Callers hold its lock.
 */
class Store {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The platform's share of each booking and direct pay; income = price - commission + subsidy. */
    static final double COMMISSION = 0.05;

    /** A business error: the reply gets status "failed" and this message. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    final String base;
    final JSONObject hotel;
    final List<JSONObject> types, rooms, orders, pays, remits, customers, accounts, intentions, notices;
    final List<JSONObject> pictures = new ArrayList<>(), walkIns = new ArrayList<>();
    /** date -> {roomTypeId: price} */
    final Map<String, JSONObject> holidays = new TreeMap<>();
    final Map<String, String> codes = new HashMap<>(), tokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Random random = new Random();
    int nextId = 9000;

    Store(String base, JSONObject seed) {
        this.base = base;
        LocalDateTime now = LocalDateTime.now();
        hotel = seed.getJSONObject("hotel");
        types = list(seed, "roomTypes");
        rooms = list(seed, "rooms");
        for (JSONObject h : list(seed, "holidays")) {
            holidays.put(day(h.getIntValue("day")), h.getJSONObject("prices"));
        }
        orders = new ArrayList<>();
        for (JSONObject o : list(seed, "orders")) {
            orders.add(makeOrder(o.getString("orderId"), o.getIntValue("roomTypeId"), o.getIntValue("roomCount"),
                    LocalDate.now().plusDays(o.getIntValue("arrive")), o.getIntValue("nights"),
                    at(o.getIntValue("day"), o.getString("time")), o.getString("status"),
                    o.containsKey("orderType") ? o.getString("orderType") : "BOOK_HOTEL_ORDER",
                    o.getString("contactName"), o.getString("contactMobile"), o.getString("remark"),
                    o.getDoubleValue("subsidy")));
        }
        pays = new ArrayList<>();
        for (JSONObject p : list(seed, "directPays")) {
            pays.add(makePay(p.getIntValue("directPayId"), at(p.getIntValue("day"), p.getString("time")),
                    p.getString("customerName"), p.getString("customerMobile"),
                    p.getDoubleValue("consumption"), p.getDoubleValue("subsidy")));
        }
        remits = new ArrayList<>();
        for (JSONObject r : list(seed, "remittances")) {
            List<JSONObject> items = new ArrayList<>();
            for (Object id : r.getJSONArray("orderIds")) {
                items.add(orderItem(order(String.valueOf(id))));
            }
            for (Object id : r.getJSONArray("directPayIds")) {
                JSONObject p = pay(String.valueOf(id));
                p.put("directPayStatus", "REMITTED");
                items.add(payItem(p));
            }
            remits.add(obj("createTime", TIME.format(at(r.getIntValue("day"), r.getString("time"))),
                    "orders", items.size(), "orderPrice", num(sum(items, "orderPrice")),
                    "income", num(sum(items, "income")), "subsidy", num(sum(items, "subsidy"))));
        }
        customers = list(seed, "customers");
        accounts = new ArrayList<>();
        for (JSONObject a : list(seed, "accountings")) {
            JSONObject room = room(a.getIntValue("roomId"));
            a.put("basePrice", type(room.getIntValue("roomTypeId")).get("basePrice"));
            a.put("createTime", TIME.format(at(a.getIntValue("created"), a.getString("time"))));
            setStay(a, LocalDate.now().plusDays(a.getIntValue("arrive")), a.getIntValue("duration"));
            a.remove("arrive");
            a.remove("created");
            a.remove("time");
            accounts.add(a);
        }
        intentions = list(seed, "intentions");
        for (JSONObject i : intentions) {
            i.put("createTime", TIME.format(now.minusMinutes(i.getIntValue("minutesAgo"))));
            i.remove("minutesAgo");
            if (!i.containsKey("offered")) {
                i.put("offered", new JSONArray());
            }
        }
        notices = list(seed, "notices");
        for (JSONObject n : notices) {
            n.put("sendTime", TIME.format(at(n.getIntValue("day"), n.getString("time"))));
            n.remove("day");
            n.remove("time");
        }
        if (hotel.containsKey("coverColor")) {
            hotel.put("cover", storeFile(png(hotel.getString("coverColor"))));
        }
        for (JSONObject p : list(seed, "pictures")) {
            addPicture(storeFile(png(p.getString("color"))), p.getString("title"));
        }
    }

    // ---- account ----

    Object verifyCode(String phone) {
        if (!phone.matches("\\d{11}")) {
            throw new Fail("请输入11位手机号");
        }
        account(phone);
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("[merchant stand-in] SMS to " + phone + ": 验证码 " + code);
        return null;
    }

    Object loginByCode(String phone, String code) {
        account(phone);
        useCode(phone, code);
        return trader();
    }

    Object login(String phone, String password) {
        if (!hotel.getString("userName").equals(phone) || !hotel.getString("password").equalsIgnoreCase(password)) {
            throw new Fail("手机号或密码错误");
        }
        return trader();
    }

    Object changePassword(String phone, String password, String code) {
        account(phone);
        if (password.isEmpty()) {
            throw new Fail("请输入新密码");
        }
        useCode(phone, code);
        hotel.put("password", password.toLowerCase());
        return null;
    }

    private void account(String phone) {
        if (!hotel.getString("userName").equals(phone)) {
            throw new Fail("该手机号未注册商家");
        }
    }

    private void useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            throw new Fail("验证码错误");
        }
        codes.remove(phone);
    }

    String issueToken(String phone) {
        account(phone);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    private Object trader() {
        String phone = hotel.getString("userName");
        return obj("hotelId", hotel.getString("hotelId"), "userName", phone,
                "hotelName", hotel.getString("hotelName"), "token", issueToken(phone));
    }

    Object me() {
        return obj("picture", hotel.getString("picture"), "description", hotel.getString("description"));
    }

    Object updatePicture(List<byte[]> uploaded) {
        if (uploaded.isEmpty()) {
            throw new Fail("请选择图片");
        }
        hotel.put("picture", storeFile(uploaded.get(uploaded.size() - 1)));
        return me();
    }

    // ---- home, notices ----

    Object home2() {
        JSONObject day = turnover(LocalDate.now());
        int busy = 0;
        String today = DAY.format(LocalDate.now());
        for (JSONObject room : rooms) {
            for (JSONObject a : accounts) {
                if (a.getIntValue("roomId") == room.getIntValue("roomId") && nights(a).contains(today)) {
                    busy++;
                    break;
                }
            }
        }
        return obj("todayTurnover", day.get("turnover"), "todaySubsidy", day.get("subsidy"),
                "directPayOrder", todayPays().size(), "bookingOrder", todayOrders().size(),
                "pageView", hotel.getIntValue("pageView"), "emptyRoom", rooms.size() - busy);
    }

    Object home() {
        JSONObject day = turnover(LocalDate.now());
        int fresh = 0;
        for (JSONObject o : todayOrders()) {
            if ("PAY_SUCCESS".equals(o.getString("status"))) {
                fresh++;
            }
        }
        return obj("todayOrder", todayOrders().size(), "bookingOrder", pending().size(),
                "todayTurnover", day.get("turnover"), "todaySubsidy", day.get("subsidy"),
                "messages", 0, "orders", fresh);
    }

    Object notice(String id) {
        return find(notices, "noticeId", id, "通知不存在");
    }

    // ---- orders ----

    JSONObject makeOrder(String id, int typeId, int count, LocalDate arrive, int nights, LocalDateTime time,
                         String status, String orderType, String name, String mobile, String remark, double subsidy) {
        JSONObject type = type(typeId);
        if (count < 1 || nights < 1) {
            throw new Fail("房间数和入住天数应大于0");
        }
        JSONArray cost = new JSONArray();
        double total = 0;
        for (int k = 0; k < nights; k++) {
            LocalDate d = arrive.plusDays(k);
            double price = priceOn(type, d);
            cost.add(obj("date", DAY.format(d), "price", num(price)));
            total += price * count;
        }
        return obj("orderId", id, "orderNumber", "B" + time.format(DateTimeFormatter.BASIC_ISO_DATE) + id,
                "roomTypeId", typeId, "roomName", type.getString("roomTypeName"), "roomCount", count,
                "nights", nights, "arriveTime", DAY.format(arrive), "leaveTime", DAY.format(arrive.plusDays(nights)),
                "totalPrice", num(total), "orderTime", TIME.format(time), "status", status, "orderType", orderType,
                "contactName", name, "contactMobile", mobile, "remark", remark == null ? "" : remark,
                "subsidy", num(subsidy), "costDetail", cost);
    }

    List<JSONObject> todayOrders() {
        return newest(filter(orders, "orderTime", DAY.format(LocalDate.now())), "orderTime");
    }

    Object orderList(int page, String status) {
        boolean all = status.isEmpty() || "null".equals(status);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : orders) {
            if (all || status.equals(o.getString("status"))) {
                out.add(o);
            }
        }
        return page(newest(out, "orderTime"), page, 10);
    }

    List<JSONObject> pending() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : orders) {
            if ("PAY_SUCCESS".equals(o.getString("status")) && "BOOK_HOTEL_ORDER".equals(o.getString("orderType"))) {
                out.add(o);
            }
        }
        return newest(out, "orderTime");
    }

    JSONObject order(String id) {
        return find(orders, "orderId", id, "订单不存在");
    }

    Object answerOrder(String id, String newStatus) {
        JSONObject o = order(id);
        if (!"PAY_SUCCESS".equals(o.getString("status")) || !"BOOK_HOTEL_ORDER".equals(o.getString("orderType"))) {
            throw new Fail("该订单不能再确认或取消");
        }
        o.put("status", newStatus);
        return null;
    }

    // ---- direct pays and statistics ----

    JSONObject makePay(int id, LocalDateTime time, String name, String mobile, double consumption, double subsidy) {
        return obj("directPayId", id, "directPayNumber", "P" + time.format(DateTimeFormatter.BASIC_ISO_DATE) + id,
                "hotelId", hotel.getIntValue("hotelId"), "hotelName", hotel.getString("hotelName"),
                "customerName", name, "customerMobile", mobile, "consumeTime", TIME.format(time),
                "directPayStatus", "PAY_SUCCESS", "consumption", num(consumption),
                "customerPayFee", num(consumption - subsidy),
                "income", num(consumption * (1 - COMMISSION) + subsidy), "subsidy", num(subsidy));
    }

    List<JSONObject> todayPays() {
        return newest(filter(pays, "consumeTime", DAY.format(LocalDate.now())), "consumeTime");
    }

    JSONObject pay(String id) {
        return find(pays, "directPayId", id, "账单不存在");
    }

    private JSONObject orderItem(JSONObject o) {
        double price = o.getDoubleValue("totalPrice"), subsidy = o.getDoubleValue("subsidy");
        return obj("orderType", o.getString("orderType"), "orderTime", o.getString("orderTime"),
                "orderPrice", num(price), "income", num(price * (1 - COMMISSION) + subsidy), "subsidy", num(subsidy));
    }

    JSONObject payItem(JSONObject p) {
        return obj("orderType", "DIRECT_PAY_ORDER", "orderTime", p.getString("consumeTime"),
                "orderPrice", p.get("consumption"), "income", p.get("income"), "subsidy", p.get("subsidy"));
    }

    /** Day D: each order made on D that was not rejected, and each direct pay made on D. */
    JSONObject turnover(LocalDate d) {
        String day = DAY.format(d);
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject o : filter(orders, "orderTime", day)) {
            if (!"MERCHANT_REJECT".equals(o.getString("status"))) {
                items.add(orderItem(o));
            }
        }
        for (JSONObject p : filter(pays, "consumeTime", day)) {
            items.add(payItem(p));
        }
        items = newest(items, "orderTime");
        return obj("orders", items.size(), "turnover", num(sum(items, "orderPrice")),
                "income", num(sum(items, "income")), "subsidy", num(sum(items, "subsidy")), "items", items);
    }

    Object monthly(String month) {
        String[] ym = month.split("-");
        YearMonth m = YearMonth.of(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]));
        List<JSONObject> items = new ArrayList<>();
        for (int d = 1; d <= m.lengthOfMonth(); d++) {
            JSONObject day = turnover(m.atDay(d));
            items.add(obj("date", DAY.format(m.atDay(d)), "orders", day.get("orders"),
                    "orderPrice", day.get("turnover"), "income", day.get("income"), "subsidy", day.get("subsidy")));
        }
        return obj("orders", (int) sum(items, "orders"), "turnover", num(sum(items, "orderPrice")),
                "income", num(sum(items, "income")), "subsidy", num(sum(items, "subsidy")), "items", items);
    }

    // ---- rooms, prices, pictures ----

    JSONObject type(int id) {
        return find(types, "roomTypeId", String.valueOf(id), "房型不存在");
    }

    JSONObject room(int id) {
        return find(rooms, "roomId", String.valueOf(id), "房间不存在");
    }

    double priceOn(JSONObject type, LocalDate d) {
        JSONObject holiday = holidays.get(DAY.format(d));
        String id = type.getString("roomTypeId");
        if (holiday != null && holiday.containsKey(id)) {
            return holiday.getDoubleValue(id);
        }
        return type.getJSONObject("week").getDoubleValue(d.getDayOfWeek().name());
    }

    Object roomList() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : types) {
            out.add(obj("roomId", t.get("roomTypeId"), "name", t.get("roomTypeName"), "basePrice", t.get("week")));
        }
        return out;
    }

    Object weekPrice(int typeId, String weekDay, String price) {
        JSONObject week = type(typeId).getJSONObject("week");
        if (!week.containsKey(weekDay)) {
            throw new Fail("星期参数错误");
        }
        week.put(weekDay, num(Double.parseDouble(price)));
        return null;
    }

    Object priceCalendar() {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : holidays.entrySet()) {
            out.add(obj("date", e.getKey(), "price", e.getValue()));
        }
        return out;
    }

    /** data = {"dates":["yyyy-MM-dd",..] (or "d1,d2,"),"prices":[{"roomId":typeId,"price":n}]} */
    Object holidayPrice(String data) {
        JSONObject in = JSON.parseObject(data);
        Object dates = in.get("dates");
        List<String> days = new ArrayList<>();
        if (dates instanceof JSONArray) {
            for (Object d : (JSONArray) dates) {
                days.add(String.valueOf(d));
            }
        } else {
            for (String d : String.valueOf(dates).split(",")) {
                if (!d.trim().isEmpty()) {
                    days.add(d.trim());
                }
            }
        }
        for (String d : days) {
            JSONObject prices = holidays.get(d);
            if (prices == null) {
                holidays.put(d, prices = new JSONObject(true));
            }
            for (Object o : in.getJSONArray("prices")) {
                JSONObject p = (JSONObject) o;
                prices.put(type(p.getIntValue("roomId")).getString("roomTypeId"), num(p.getDoubleValue("price")));
            }
        }
        return null;
    }

    Object hotelPicture() {
        return obj("cover", hotel.getString("cover"), "pictures", pictures);
    }

    private void addPicture(String url, String title) {
        pictures.add(obj("pictureId", ++nextId, "pictureUrl", url, "title", title));
    }

    Object uploadCover(List<byte[]> uploaded) {
        if (uploaded.isEmpty()) {
            throw new Fail("请选择封面图片");
        }
        hotel.put("cover", storeFile(uploaded.get(uploaded.size() - 1)));
        return hotelPicture();
    }

    Object submitPictures(String deleteIds, List<byte[]> uploaded) {
        for (String id : deleteIds.split(",")) {
            if (!id.trim().isEmpty()) {
                pictures.remove(find(pictures, "pictureId", id.trim(), "图片不存在"));
            }
        }
        for (byte[] f : uploaded) {
            addPicture(storeFile(f), "");
        }
        return hotelPicture();
    }

    String storeFile(byte[] bytes) {
        String name = (++nextId) + ".png";
        files.put(name, bytes);
        return base + "/files/" + name;
    }

    static byte[] png(String color) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- physical rooms ----

    private JSONObject roomRow(JSONObject room) {
        JSONObject t = type(room.getIntValue("roomTypeId"));
        return obj("roomId", room.get("roomId"), "roomNo", room.get("roomNo"), "roomTypeId", t.get("roomTypeId"),
                "roomTypeName", t.get("roomTypeName"), "basePrice", t.get("basePrice"));
    }

    Object roomManagerList() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject room : rooms) {
            out.add(roomRow(room));
        }
        // A hotel without rooms gets a data object without the roomList key.
        return out.isEmpty() ? obj() : obj("roomList", out);
    }

    Object roomTypeList() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : types) {
            out.add(obj("roomTypeId", t.get("roomTypeId"), "roomTypeName", t.get("roomTypeName"),
                    "basePrice", t.get("basePrice")));
        }
        return obj("roomTypeList", out);
    }

    Object saveRoom(Integer roomId, String roomInfo) {
        JSONObject in = JSON.parseObject(roomInfo);
        String no = in.getString("roomNo") == null ? "" : in.getString("roomNo").trim();
        if (no.isEmpty()) {
            throw new Fail("请输入房间号");
        }
        for (JSONObject r : rooms) {
            if (no.equals(r.getString("roomNo")) && (roomId == null || r.getIntValue("roomId") != roomId)) {
                throw new Fail("房间号" + no + "已存在");
            }
        }
        JSONObject room = roomId == null ? obj("roomId", ++nextId) : room(roomId);
        if (roomId == null || in.getIntValue("roomTypeId") > 0) {
            room.put("roomTypeId", type(in.getIntValue("roomTypeId")).get("roomTypeId"));
        }
        room.put("roomNo", no);
        if (roomId == null) {
            rooms.add(room);
        }
        return roomRow(room);
    }

    Object deleteRoom(int roomId) {
        rooms.remove(room(roomId));
        for (JSONObject a : new ArrayList<>(accounts)) {
            if (a.getIntValue("roomId") == roomId) {
                accounts.remove(a);
            }
        }
        return null;
    }

    // ---- bookings made at the desk ----

    Object saveWalkIn(Map<String, String> p) {
        JSONObject w = obj("roomName", p.get("roomName"), "roomNum", Integer.parseInt(p.get("roomNum")),
                "startDate", p.get("startDate"), "endDate", p.get("endDate"),
                "totalPrice", num(Double.parseDouble(p.get("totalPrice"))), "userName", p.get("userName"),
                "mobile", p.get("mobile"), "remark", p.get("remark"));
        walkIns.add(0, w);
        return w;
    }

    // ---- customers ----

    Object customerList() {
        return obj("customers", customers);
    }

    Object addCustomer(String name, String mobile) {
        if (name.trim().isEmpty()) {
            throw new Fail("请输入客户姓名");
        }
        if (findMobile(mobile) != null) {
            throw new Fail("手机号" + mobile + "的客户已存在");
        }
        customers.add(obj("customerId", ++nextId, "customerName", name.trim(), "mobile", mobile));
        return obj("result", "已成功添加客户{" + name.trim() + "}");
    }

    Object importCustomers(String data) {
        int added = 0, skipped = 0;
        for (Object o : JSON.parseArray(data)) {
            JSONObject c = (JSONObject) o;
            String mobile = c.getString("mobile") == null ? "" : c.getString("mobile").replaceAll("[^0-9]", "");
            if (mobile.length() == 13 && mobile.startsWith("86")) {
                mobile = mobile.substring(2);
            }
            String name = c.getString("customerName") == null ? "" : c.getString("customerName").trim();
            if (name.isEmpty() || mobile.isEmpty() || findMobile(mobile) != null) {
                skipped++;
            } else {
                customers.add(obj("customerId", ++nextId, "customerName", name, "mobile", mobile));
                added++;
            }
        }
        return obj("result", "成功导入{" + added + "}位客户" + (skipped > 0 ? "，跳过{" + skipped + "}位" : ""));
    }

    Object updateCustomer(String id, String name, String mobile) {
        JSONObject c = find(customers, "customerId", id, "客户不存在");
        JSONObject same = findMobile(mobile);
        if (same != null && same != c) {
            throw new Fail("手机号" + mobile + "的客户已存在");
        }
        if (name.trim().isEmpty()) {
            throw new Fail("请输入客户姓名");
        }
        c.put("customerName", name.trim());
        c.put("mobile", mobile);
        return c;
    }

    Object deleteCustomer(String id) {
        customers.remove(find(customers, "customerId", id, "客户不存在"));
        return null;
    }

    private JSONObject findMobile(String mobile) {
        for (JSONObject c : customers) {
            if (c.getString("mobile").equals(mobile)) {
                return c;
            }
        }
        return null;
    }

    // ---- accounting ----

    Object accountingIndex() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject room : rooms) {
            JSONArray nights = new JSONArray();
            for (JSONObject a : accounts) {
                if (a.getIntValue("roomId") == room.getIntValue("roomId")) {
                    for (String d : nights(a)) {
                        nights.add(obj("accountingId", a.get("accountingId"), "accountingDate", d));
                    }
                }
            }
            JSONObject row = roomRow(room);
            out.add(obj("roomId", row.get("roomId"), "roomNo", row.get("roomNo"), "basePrice", row.get("basePrice"),
                    "accountingList", nights));
        }
        return obj("roomList", out);
    }

    JSONObject accounting(String id) {
        JSONObject a = find(accounts, "accountingId", id, "记账记录不存在");
        JSONObject out = new JSONObject(true);
        out.putAll(a);
        out.put("roomNo", room(a.getIntValue("roomId")).get("roomNo"));
        out.put("accountingDate", a.get("arriveDate"));
        return out;
    }

    Object addAccounting(String info) {
        JSONObject in = JSON.parseObject(info);
        JSONObject a = obj("accountingId", ++nextId, "roomId", room(in.getIntValue("roomId")).get("roomId"),
                "basePrice", num(in.getDoubleValue("basePrice")));
        fillAccounting(a, in);
        a.put("createTime", TIME.format(LocalDateTime.now()));
        accounts.add(a);
        return accounting(a.getString("accountingId"));
    }

    Object updateAccounting(String id, String info) {
        JSONObject a = find(accounts, "accountingId", id, "记账记录不存在");
        fillAccounting(a, JSON.parseObject(info));
        return accounting(id);
    }

    /** Sets the stay and contact from the request, keeping what it leaves out; nights may not clash. */
    private void fillAccounting(JSONObject a, JSONObject in) {
        LocalDate arrive = LocalDate.parse(in.containsKey("arriveDate") ? in.getString("arriveDate") : a.getString("arriveDate"));
        int duration = in.containsKey("duration") ? in.getIntValue("duration") : a.getIntValue("duration");
        if (duration < 1) {
            throw new Fail("入住天数应大于0");
        }
        for (JSONObject other : accounts) {
            if (other != a && other.getIntValue("roomId") == a.getIntValue("roomId")) {
                LocalDate start = LocalDate.parse(other.getString("arriveDate"));
                if (arrive.isBefore(start.plusDays(other.getIntValue("duration"))) && start.isBefore(arrive.plusDays(duration))) {
                    throw new Fail("该时间段内已有预定房间");
                }
            }
        }
        setStay(a, arrive, duration);
        for (String key : new String[]{"totalPrice", "contactName", "contactMobile", "remark"}) {
            if (in.containsKey(key)) {
                a.put(key, key.equals("totalPrice") ? num(in.getDoubleValue(key)) : in.getString(key));
            }
        }
    }

    private static void setStay(JSONObject a, LocalDate arrive, int duration) {
        a.put("arriveDate", DAY.format(arrive));
        a.put("leaveDate", DAY.format(arrive.plusDays(duration)));
        a.put("duration", duration);
    }

    private static List<String> nights(JSONObject a) {
        List<String> out = new ArrayList<>();
        LocalDate arrive = LocalDate.parse(a.getString("arriveDate"));
        for (int k = 0; k < a.getIntValue("duration"); k++) {
            out.add(DAY.format(arrive.plusDays(k)));
        }
        return out;
    }

    Object deleteAccounting(String id) {
        accounts.remove(find(accounts, "accountingId", id, "记账记录不存在"));
        return null;
    }

    Object accountingList(int page, int count) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : newest(accounts, "createTime")) {
            out.add(accounting(a.getString("accountingId")));
        }
        return obj("accountingList", page(out, page, count));
    }

    // ---- nearby guests ----

    Object notifyList(String status, int page, int size) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject i : newest(intentions, "createTime")) {
            if (status.isEmpty() || status.equals(i.getString("notifyStatus"))) {
                JSONObject row = obj("intentionId", i.get("intentionId"), "customerId", i.get("customerId"),
                        "customerMobild", i.get("customerMobild"), "roomNum", i.get("roomNum"),
                        "distance", i.get("distance"), "createTime", i.get("createTime"),
                        "notifyStatus", i.get("notifyStatus"), "totalPrice", 0);
                if (i.containsKey("orderId")) {
                    row.put("totalPrice", order(i.getString("orderId")).get("totalPrice"));
                }
                out.add(row);
            }
        }
        return obj("notifyList", page(out, page, size));
    }

    JSONObject intention(String id) {
        return find(intentions, "intentionId", id, "客人需求不存在");
    }

    Object intentionInfo(String id) {
        JSONObject i = intention(id);
        String status = i.getString("notifyStatus");
        List<JSONObject> roomList = new ArrayList<>();
        for (JSONObject t : types) {
            if ("NEW_BOOK_INTENTION".equals(status) || i.getJSONArray("offered").contains(t.getIntValue("roomTypeId"))) {
                roomList.add(obj("roomId", t.get("roomTypeId"), "roomName", t.get("roomTypeName"),
                        "roomPrice", num(priceOn(t, LocalDate.now()))));
            }
        }
        JSONObject out = obj("intentionId", i.get("intentionId"), "roomCount", i.get("roomNum"),
                "bookNotifyStatus", status, "roomList", roomList);
        if (i.containsKey("orderId")) {
            out.put("order", order(i.getString("orderId")));
        }
        return out;
    }

    Object respond(String id, String roomIds) {
        JSONObject i = intention(id);
        if (!"NEW_BOOK_INTENTION".equals(i.getString("notifyStatus"))) {
            throw new Fail("该客人的需求已应答或已被抢");
        }
        JSONArray offered = new JSONArray();
        for (String t : roomIds.split(",")) {
            if (!t.trim().isEmpty()) {
                offered.add(type(Integer.parseInt(t.trim())).getIntValue("roomTypeId"));
            }
        }
        if (offered.isEmpty()) {
            throw new Fail("请选择合适的房间");
        }
        i.put("offered", offered);
        i.put("notifyStatus", "CONFIRM_BOOK_INTENTION");
        return null;
    }

    // ---- helpers ----

    static LocalDateTime at(int dayOffset, String time) {
        return LocalDate.now().plusDays(dayOffset).atTime(LocalTime.parse(time));
    }

    static String day(int offset) {
        return DAY.format(LocalDate.now().plusDays(offset));
    }

    /** Amounts go out rounded to cents, whole ones as integers (200, not 200.0). */
    static Object num(double d) {
        double r = Math.round(d * 100) / 100.0;
        return r == Math.rint(r) ? (Object) (long) r : (Object) r;
    }

    static double sum(List<JSONObject> items, String key) {
        double s = 0;
        for (JSONObject o : items) {
            s += o.getDoubleValue(key);
        }
        return Math.round(s * 100) / 100.0;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int k = 0; k < kv.length; k += 2) {
            o.put((String) kv[k], kv[k + 1]);
        }
        return o;
    }

    static List<JSONObject> list(JSONObject seed, String key) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : seed.getJSONArray(key)) {
            out.add((JSONObject) o);
        }
        return out;
    }

    static JSONObject find(List<JSONObject> list, String key, String value, String missing) {
        for (JSONObject o : list) {
            if (String.valueOf(o.get(key)).equals(value)) {
                return o;
            }
        }
        throw new Fail(missing);
    }

    /** The rows whose time key falls on the given day. */
    static List<JSONObject> filter(List<JSONObject> list, String key, String day) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) {
            if (o.getString(key).startsWith(day)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Newest first by a "yyyy-MM-dd HH:mm:ss" key; ties keep the later-added row first. */
    static List<JSONObject> newest(List<JSONObject> list, final String key) {
        List<JSONObject> out = new ArrayList<>(list);
        Collections.reverse(out);
        out.sort(new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getString(key).compareTo(a.getString(key));
            }
        });
        return out;
    }

    static List<JSONObject> page(List<JSONObject> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
    }
}
