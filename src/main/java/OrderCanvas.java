import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A full-screen prompt that asks the user to activate, sends the order request and stores a
 * successful purchase in the "isBuy" record store. Almost all state is static, so each new
 * instance overwrites the previous one's settings.
 */
public final class OrderCanvas extends Canvas implements Runnable {

    private static OrderCanvas instance = null;
    private HttpFetcher httpFetcher;
    public boolean connectionFailed = false;
    private static int screenWidth;
    private static int screenHeight;
    private static boolean paused = false;
    private static String sender;
    private static String cpId;
    private static String cpServiceId;
    private static String packageId;
    private static String channelId;
    private static String price;
    private static String isMonthOrder;
    private static String isFinalVersion;
    private static String appName;
    private static int state;
    private static boolean running = true;
    private static Displayable previousScreen;
    private static MIDlet midlet = null;
    
    private static OrderListener callback = null;
    public Hashtable responseMessages = new Hashtable();
    
    private static String messageLine1 = "";
    private static String messageLine2 = "";
    private static String messageLine3 = "";
    
    // Status code -> prompt, lines delimited as "&line1#line2*line3%"
    private static final String[][] responseTable = {
        {"115",  "&您还没有订购本业务#请先订购*%"},
        {"126",  "&您的手机号码#无法使用本业务*%"},
        {"127",  "&您的手机号码#余额不足*%"},
        {"1301", "&激活成功#本次激活不扣费*请继续游戏%"},
        {"1312", "&用户请求消费#业务所属的套餐*不存在订购关系%"},
        {"1318", "&用户请求消费#业务所属的套餐*为下线状态%"},
        {"1323", "&未找到用户下载#记录请重新下载*%"},
        {"1325", "&用户向servlet#发送请求时参数不全*%"},
        {"1833", "&此业务已下线#*%"},
        {"1876", "&请使用中国移动#手机号码使用本业务*%"}
    };

    public static String proxyUrl;
    public static String fallbackUrl;
    public static int statusCode;
    private static boolean done = false;
    private static boolean purchased = false;
    public Thread worker;
    public int blinkCounter = 0;
    public int scrollY;

    private static int[][] clipStack = new int[8][4];
    private static int clipDepth = 0;

    public OrderCanvas(int width, int height, Displayable prevScreen, MIDlet midlet_, OrderListener cb) {
        appName = midlet_.getAppProperty("MIDlet-Name");
        sender = midlet_.getAppProperty("F01_sender");
        cpId = midlet_.getAppProperty("F02_cpId");
        channelId = midlet_.getAppProperty("F03_channelId");
        isFinalVersion = midlet_.getAppProperty("F04_isFinalVersion");
        cpServiceId = midlet_.getAppProperty("F05_cpServiceId");
        price = midlet_.getAppProperty("F06_cPrice") + "元";
        isMonthOrder = midlet_.getAppProperty("F07_isMonthOrder");
        packageId = midlet_.getAppProperty("F08_packageId");
        System.out.println("11111111111111111:" + "SENDER:" + sender);
        System.out.println("22222222222222:" + "CPID:" + cpId);
        System.out.println("33333333333333:" + "CHANNELID:" + channelId);
        System.out.println("44444444444444444444:" + "isFinalVersion:" + isFinalVersion);
        System.out.println("55555555555555:" + "CPSERVICEID:" + cpServiceId);
        System.out.println("6666666666666:" + "cPrice:" + price);
        System.out.println("777777777777777:" + "isDiscount:" + isMonthOrder);
        System.out.println("88888888888888888:" + "PACKAGEID:" + packageId);

        for (int i = 0; i < responseTable.length; i++) {
            responseMessages.put(responseTable[i][0], responseTable[i][1]);
        }
        httpFetcher = new HttpFetcher(this);
        screenWidth = width;
        screenHeight = height;
        previousScreen = prevScreen;
        midlet = midlet_;
        callback = cb;
        instance = this;
        running = true;

        // Only the presence of an "isBuy" record matters; its bytes are never read. When it
        // exists, the canvas is neither shown nor animated, and the callback gets true at once.
        if (loadRecord("isBuy") == null) {
            Display.getDisplay(midlet_).setCurrent(instance);
            Thread workerThread = new Thread(this);
            workerThread.start();
        } else {
            System.out.println("success 1");
            callback.onMenuResult(true);
        }
        setFullScreenMode(true);
    }

    /**
     * running ends false, which stops run()'s repaint loop. The callback and midlet are cleared,
     * so no input may follow.
     */
    private void reset() {
        connectionFailed = false;
        httpFetcher = null;
        running = true;
        screenWidth = 0;
        screenHeight = 0;
        previousScreen = null;
        midlet = null;
        callback = null;
        running = false;
        state = 0;
        blinkCounter = 0;
        instance = null;
    }

    private static void setState(int s) {
        state = s;
    }

    private static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public final boolean requestOrder(String sender, String cpId, String cpServiceId, String packageId, String channelId) {
        // isMonthOrder must be present in the descriptor, since equals is called on it. When it is
        // "true", packageId is added to both URLs.
        if (isMonthOrder.equals("true")) {
            proxyUrl = "http://10.0.0.172:80/" + extractAfter("http://gmp.i139.cn/bizcontrol/OrderSingleGame", "/", 10) + "?sender=" + sender + "&cpId=" + cpId + "&cpServiceId=" + cpServiceId + "&packageId=" + packageId + "&channelId=" + channelId;
            fallbackUrl = "http://gmp.i139.cn/bizcontrol/OrderSingleGame?sender=" + sender + "&cpId=" + cpId + "&cpServiceId=" + cpServiceId + "&packageId=" + packageId + "&channelId=" + channelId;
        } else {
            proxyUrl = "http://10.0.0.172:80/" + extractAfter("http://gmp.i139.cn/bizcontrol/OrderSingleGame", "/", 10) + "?sender=" + sender + "&cpId=" + cpId + "&cpServiceId=" + cpServiceId + "&channelId=" + channelId;
            fallbackUrl = "http://gmp.i139.cn/bizcontrol/OrderSingleGame?sender=" + sender + "&cpId=" + cpId + "&cpServiceId=" + cpServiceId + "&channelId=" + channelId;
        }

        String response = httpFetcher.fetchString(proxyUrl, fallbackUrl, "GET", null);
        if (response == null) {
            messageLine1 = "联网失败";
            return false;
        }

        // The reply must carry "status=<digits>\r"; parseInt rejects the "" that extractBetween
        // returns otherwise.
        statusCode = Integer.parseInt(extractBetween(response, "status=", "\r"));
        String prompt = (String) responseMessages.get(String.valueOf(statusCode));

        // Status 1300 is a purchase and gets the success text below. Any other code shows its
        // table prompt, or the raw code when it is not in the table.
        if (statusCode != 1300 && !connectionFailed) {
            if (prompt != null) {
                messageLine1 = extractBetween(prompt, "&", "#");
                messageLine2 = extractBetween(prompt, "#", "*");
                messageLine3 = extractBetween(prompt, "*", "%");
            } else {
                messageLine1 = "激活失败:" + statusCode;
            }

            if (isFinalVersion.equals("true")) {
                if (statusCode == 1301) {
                    return true;
                }
            } else {
                messageLine1 = "测试成功:" + price + ":" + statusCode;
                return true;
            }
            return false;
        }

        messageLine1 = "您已购买成功:";
        messageLine2 = "花费" + price;
        messageLine3 = "请继续游戏";
        return true;
    }

    public final void run() {
        // Repaints about every 100 ms. An interrupted sleep is simply retried until the full
        // period has passed.
        while (running) {
            long start = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            while (System.currentTimeMillis() - start < 100L) {
                try {
                    Thread.sleep(100L - (System.currentTimeMillis() - start));
                } catch (Exception e) {
                }
            }
        }
    }

    public final void keyPressed(int keyCode) {
        switch (state) {
            case 0:
                switch (keyCode) {
                    // The -7/-22/22 codes decline; the -6/-21/21 codes confirm, matching the right
                    // and left labels painted in state 0.
                    case -22:
                    case -7:
                    case 22:
                        callback.onMenuResult(false);
                        reset();
                        return;
                    case -21:
                    case -6:
                    case 21:
                        setState(1);
                        // The previous thread is only dereferenced, not stopped. State 1 keeps
                        // keys from starting a second one.
                        if (worker != null) {
                            worker = null;
                        }
                        worker = new Thread(new Runnable() {
                            private final OrderCanvas canvas = OrderCanvas.this;

                            public final void run() {
                                setDone(canvas.requestOrder(getSender(), getCpId(), getCpServiceId(), getPackageId(), getChannelId()));
                                setPurchased(isDone());
                                setStateFor(canvas, 2);
                            }
                        });
                        worker.start();
                        return;
                    default:
                        return;
                }
            // Input is ignored while the order thread runs; that thread moves the state to 2.
            case 1:
                return;
            case 2:
                switch (keyCode) {
                    case -21:
                    case -6:
                    case 21:
                        // The purchase is persisted only for status 1300 or in non-final builds. A
                        // 1301 activation is reported to the callback but not saved, so the next
                        // launch asks again.
                        if (purchased && (statusCode == 1300 || isFinalVersion.equals("false"))) {
                            saveRecord("isBuy", String.valueOf(true).getBytes());
                        }
                        if (purchased) {
                            callback.onMenuResult(purchased);
                            Display.getDisplay(midlet).setCurrent(previousScreen);
                            reset();
                        } else {
                            // A failed order returns to the prompt so the user can retry or
                            // decline.
                            connectionFailed = false;
                            blinkCounter = 0;
                            state = 0;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public final void pointerPressed(int x, int y) {
        switch (state) {
            case 0:
                // The touch regions are fixed pixels: bottom-left (x<100, y>200) confirms and
                // bottom-right (x>150, y>200) declines.
                if (x < 100 && y > 200) {
                    setState(1);
                    (new Thread(new Runnable() {
                        private final OrderCanvas canvas = OrderCanvas.this;

                        public final void run() {
                            setDone(canvas.requestOrder(getSender(), getCpId(), getCpServiceId(), getPackageId(), getChannelId()));
                            setPurchased(isDone());
                            setStateFor(canvas, 2);
                        }
                    })).start();
                }
                if (x > 150 && y > 200) {
                    callback.onMenuResult(false);
                    reset();
                }
                break;
            case 1:
                break;
            case 2:
                if (x > 0 && y > 200) {
                    if (purchased && (statusCode == 1300 || isFinalVersion.equals("false"))) {
                        saveRecord("isBuy", String.valueOf(true).getBytes());
                    }
                    if (purchased) {
                        callback.onMenuResult(purchased);
                        Display.getDisplay(midlet).setCurrent(previousScreen);
                        reset();
                    } else {
                        connectionFailed = false;
                        blinkCounter = 0;
                        state = 0;
                    }
                }
                break;
        }
    }

    /**
     * A fixed stack of 8 clip rectangles. Every push must be paired with a pop, and more than 8
     * nested pushes overflow the array.
     */
    private static void pushClip(Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        clipStack[clipDepth][0] = cx;
        clipStack[clipDepth][1] = cy;
        clipStack[clipDepth][2] = cw;
        clipStack[clipDepth][3] = ch;
        clipDepth++;
    }

    private static void popClip(Graphics g) {
        clipDepth--;
        g.setClip(clipStack[clipDepth][0], clipStack[clipDepth][1], clipStack[clipDepth][2], clipStack[clipDepth][3]);
    }

    /**
     * Wraps text within cw: '&' forces a break and is not drawn, and the last character flushes
     * the remainder. Each line is clipped to the box, which lets scrolled text cut off at its
     * edges. It returns the height used, lines × (font height + 1); for example, 3 lines at height
     * 15 give 48. An empty segment draws nothing and returns -cy.
     */
    private static int drawWrappedText(Graphics g, String segment, int yOffset, int cx, int cy, int cw, int ch, int anchor) {
        String line;
        int advance;
        int tabHeight;
        int tabLength;

        line = null;
        advance = 0;
        tabHeight = cx;
        int curY = cy;
        int width = cw;
        tabLength = 0;
        int start = 0;
        int idx = 0;

        while (true) {
            if (idx < segment.length()) {
                advance += g.getFont().charWidth(segment.charAt(idx));
                if (segment.charAt(idx) == '&') {
                    line = segment.substring(start, idx - 1 + 1);
                    start = idx + 1;
                    advance = 0;
                } else if (advance > width && idx > start) {
                    // Steps back one character so the one that overflowed starts the next line,
                    // where it is measured again.
                    idx--;
                    line = segment.substring(start, idx + 1);
                    advance = 0;
                    start = idx + 1;
                } else if (idx == segment.length() - 1) {
                    line = segment.substring(start, idx + 1);
                    advance = 0;
                }

                if (line != null) {
                    pushClip(g);
                    g.setClip(cx, cy, cw, ch);
                    g.drawString(line, tabHeight, curY + yOffset, anchor);
                    tabLength = curY + g.getFont().getHeight() + 1;
                    line = null;
                    curY = tabLength;
                    popClip(g);
                }
                idx++;
                continue;
            }

            return tabLength - cy;
        }
    }

    public final void paint(Graphics g) {
        fillBackground(g, 0);

        switch (state) {
            case 0: {
                String msg = appName + "，请激活游戏，收费" + price + "。一次激活终身使用。激活需要使用CMWAP联网，如您曾激活过本游戏则此次激活不扣费！";
                String[] labels = {"确定", "退出"};
                int[] metrics = new int[]{0, 10, 10, screenWidth - 20, screenHeight - 50};

                g.setColor(0xFFFFFF);
                // When the text area is taller than 150 px, the text is drawn still. Otherwise it
                // scrolls up 3 px per frame and restarts from the bottom once it has fully passed.
                // For example, a height of 180 gives an area of 130, so it scrolls.
                if (metrics[4] > 150) {
                    drawWrappedText(g, msg, 0, metrics[1], metrics[2], metrics[3], metrics[4], Graphics.TOP | Graphics.LEFT);
                } else {
                    scrollY -= 3;
                    int textHeight = drawWrappedText(g, msg, scrollY, metrics[1], metrics[2], metrics[3], metrics[4], Graphics.TOP | Graphics.LEFT);
                    if (-scrollY > textHeight) {
                        scrollY = metrics[4];
                    }
                }

                g.drawString(labels[0], 30, screenHeight - 20, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString(labels[1], screenWidth - 40, screenHeight - 20, Graphics.BOTTOM | Graphics.HCENTER);
                return;
            }

            case 1: {
                blinkCounter++;
                // One frame in four uses the highlight colour, so the wait text blinks.
                if (blinkCounter > 3) {
                    g.setColor(0xFF11FF);
                    blinkCounter = 0;
                } else {
                    g.setColor(0xFFFFFF);
                }
                g.drawString("联网中，请稍等", screenWidth >> 1, 10, Graphics.TOP | Graphics.HCENTER);
                if (paused) return;
                return;
            }

            case 2: {
                g.setColor(0xFFFFFF);
                g.drawString(messageLine1, screenWidth >> 1, 10, Graphics.TOP | Graphics.HCENTER);
                g.drawString(messageLine2, screenWidth >> 1, 40, Graphics.TOP | Graphics.HCENTER);
                g.drawString(messageLine3, screenWidth >> 1, 70, Graphics.TOP | Graphics.HCENTER);
                g.drawString("确定", 30, screenHeight - 20, Graphics.BOTTOM | Graphics.HCENTER);
                return;
            }
        }
    }

    private static String extractBetween(String src, String tag, String endTag) {
        int startIdx = src.indexOf(tag);
        if (startIdx > -1) {
            startIdx += tag.length();
        }

        // The end tag is searched from one past the value start, so an end tag right after the tag
        // is passed over. For "status=1301\r", startIdx is 7 and endIdx is 11, giving "1301". If
        // either tag is missing, the result is "".
        int endIdx = src.indexOf(endTag, startIdx + 1);
        if (startIdx > -1 && endIdx > -1) {
            return src.substring(startIdx, endIdx);
        }
        return "";
    }

    private static String extractAfter(String src, String tag, int offset) {
        // The search starts at offset 10, past the scheme's "//", so the first '/' found is the
        // one after the host. The returned path has no leading slash and is appended to the proxy
        // base. If no '/' is found, only the first character is dropped.
        int idx = src.indexOf(tag, offset);
        if (idx == -1) {
            idx = 0x0;
        }
        return src.substring(idx + 1);
    }

    private static void saveRecord(String recordName, byte[] value) {
        RecordStore store = null;
        try {
            // Opening with create=true makes the store if needed. Record 1 is added the first time
            // and overwritten after that.
            store = RecordStore.openRecordStore(recordName, true);
            int count = store.getNumRecords();
            if (count == 0) {
                System.out.println("1--value.length: " + value.length);
                store.addRecord(value, 0, value.length);
            } else {
                System.out.println("0--value.length: " + value.length);
                store.setRecord(1, value, 0, value.length);
            }
        } catch (Exception e) {
            System.out.println("Save RMS exception: " + e);
        } finally {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException rse) {
                System.out.println("Failed to close RMS: " + rse);
            }
        }
    }

    public static byte[] loadRecord(String recordName) {
        byte[] result = null;
        RecordStore store = null;
        try {
            // Opening with create=true leaves an empty store behind, for which null is returned.
            store = RecordStore.openRecordStore(recordName, true);
            int count = store.getNumRecords();
            if (count >= 1) {
                result = store.getRecord(1);
            }
        } catch (Exception e) {
            System.out.println("Check RMS failure: " + e.toString());
        } finally {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException ex) {
                System.out.println("Failed to open RMS: " + ex);
            }
        }
        return result;
    }

    public static boolean setDone(boolean val) {
        return done = val;
    }

    public static String getSender() {
        return sender;
    }

    public static String getCpId() {
        return cpId;
    }

    public static String getCpServiceId() {
        return cpServiceId;
    }

    public static String getPackageId() {
        return packageId;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static boolean setPurchased(boolean val) {
        return purchased = val;
    }

    public static boolean isDone() {
        return done;
    }

    public static void setStateFor(OrderCanvas canvas, int newState) {
        setState(newState);
    }

    private static final class HttpFetcher {

        private final OrderCanvas owner;
        private HttpConnection primary;
        private HttpConnection direct;
        private int retries;

        HttpFetcher(OrderCanvas owner) {
            this.owner = owner;
            this.retries = 3;
        }

        private byte[] fetch(final String proxyUrl, final String directUrl, final String method) {
            int[] primaryStatus = new int[1];
            primaryStatus[0] = Integer.MAX_VALUE; // 0x7fffffff

            final int[] directStatus = new int[1];
            directStatus[0] = Integer.MAX_VALUE;

            for (int attempt = 0; attempt < 3; attempt++) {
                try {
                    // retries is fixed at 3, so this branch always runs.
                    if (0 < retries) {
                        primary = (HttpConnection) Connector.open(proxyUrl);
                        System.out.println("proxyUrl:" + proxyUrl);
                        // The proxied request names the real host in this header, because the URL
                        // itself points at the proxy address.
                        primary.setRequestProperty("X-Online-Host", "gmp.i139.cn");
                        primary.setRequestMethod(method);
                        primary.setRequestProperty("Content-Type", "xml/plain");
                        primaryStatus[0] = primary.getResponseCode();

                        // The direct connection is attempted in parallel with the proxied one
                        Thread secondary = new Thread(new Runnable() {
                            private final HttpFetcher fetcher = HttpFetcher.this;
                            private final String url = directUrl;
                            private final String requestMethod = method;
                            private final int[] directCode = directStatus;

                            public final void run() {
                                try {
                                    setDirect(fetcher, (HttpConnection) Connector.open(url));
                                    System.out.println("directUrl:" + url);
                                    getDirect(fetcher).setRequestProperty("Host", "gmp.i139.cn");
                                    getDirect(fetcher).setRequestMethod(requestMethod);
                                    getDirect(fetcher).setRequestProperty("Content-Type", "xml/plain");
                                    directCode[0] = getDirect(fetcher).getResponseCode();
                                } catch (Exception e) {
                                }
                            }
                        });
                        secondary.start();

                        // A proxied 200 wins. directStatus is checked only when the proxied code
                        // is not 200.
                        if (primaryStatus[0] == 200) {
                            try {
                                if (direct != null) {
                                    direct.close();
                                }
                            } catch (Exception e) {
                            }
                            // The body is read before the finally block closes both connections,
                            // because the return expression is evaluated first.
                            byte[] result = readResponse(primary);
                            return result;
                        }
                        if (directStatus[0] == 200) {
                            try {
                                if (primary != null) {
                                    primary.close();
                                }
                            } catch (Exception e) {
                            }
                            byte[] result = readResponse(direct);
                            return result;
                        }
                        // A non-200 reply that throws nothing ends the loop at once, with no
                        // further attempt.
                        return null;
                    }
                } catch (SecurityException se) {
                    try {
                        if (primary != null) {
                            primary.close();
                            primary = null;
                        }
                        if (direct != null) {
                            direct.close();
                            direct = null;
                        }
                    } catch (Exception ex) {
                    }
                    return null;
                } catch (ConnectionNotFoundException cnfe) {
                    owner.connectionFailed = true;
                } catch (InterruptedIOException iioe) {
                } catch (IOException ioe) {
                } catch (Throwable t) {
                    return null;
                } finally {
                    try {
                        if (primary != null) {
                            primary.close();
                            primary = null;
                        }
                        if (direct != null) {
                            direct.close();
                            direct = null;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            return null;
        }

        private static byte[] readResponse(HttpConnection conn) {
            InputStream in = null;
            ByteArrayOutputStream baos = null;
            byte[] result = null;
            try {
                in = conn.openInputStream();
                baos = new ByteArrayOutputStream(0x200);
                int b;
                // Reads byte by byte until end of stream. result is only set after the loop, so a
                // read error returns null.
                while ((b = in.read()) > -1) {
                    baos.write(b);
                }
                result = baos.toByteArray();
            } catch (Exception e) {
                return result;
            } finally {
                try {
                    if (baos != null) {
                        baos.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    System.gc();
                } catch (Exception ex) {
                }
            }
            return result;
        }

        public final String fetchString(String proxyUrl, String directUrl, String method, byte[] postBody) {
            byte[] data = null;
            try {
                // A reply whose first byte is '<' is markup rather than the expected status text,
                // so it is fetched once more, as is a null reply. That makes at most two fetch
                // calls, each with up to three attempts. An empty reply throws on data[0], and the
                // catch below turns that into null.
                for (int attempt = 0; (data == null || data[0] == 0x3c) && attempt < 2; attempt++) {
                    data = fetch(proxyUrl, directUrl, method);
                }
                if (data != null) {
                    String result = new String(data, "UTF-8");
                    return result;
                }
            } catch (Exception e) {
            }
            return null;
        }

        private static HttpConnection setDirect(HttpFetcher fetcher, HttpConnection conn) {
            fetcher.direct = conn;
            return conn;
        }

        private static HttpConnection getDirect(HttpFetcher fetcher) {
            return fetcher.direct;
        }
    }
}
