/*
 * A MIDP MIDlet that keeps account lists for eight numbered services and builds HTTP query strings
 * to send or check SMS through a configurable server. In the constructor, every setting, account
 * list, per-account remaining count and time, recent number, draft and signature is read from six
 * Preferences stores. Screens are rebuilt on demand, and the string field Now records which one is
 * showing; commandAction, itemStateChanged and back dispatch on it. For a service number s,
 * selectService splits that service's slash-separated strings into parallel arrays indexed by
 * accountIndex. Edits rebuild those strings, stage them with the put_* helpers, and persist them
 * with savePreferences.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

public class TinhTeSMS extends MIDlet implements CommandListener, ItemStateListener {

    /**
     * Compared with lastacc as the sentinel "no last account"; defaults below use the same literal
     * so both sides agree.
     */
    String ver = "20101001";
    /**
     * server holds the URL that getgsms requests go to; ntv "1" selects the English labels
     * everywhere, anything else the alternative label set; lastime stores the last recorded now()
     * string used by startApp to detect a new hour or day.
     */
    String server, data, str, TinhTeSMSacc, TinhTeSMSpass, recp, ntv, lastime;
    /**
     * cookie starts from the persisted lastcookie value; the send, check and captcha branches only
     * issue a request when it is neither "null" nor "0", and they append it as the cookies
     * parameter. Now names the current screen ("Main", "sv", "sms", "add", "edit", "option", "vc",
     * "csv", "p", "rs", "captcha", "import").
     */
    String df = "https://server4.example/sms/", isbb, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10,
            cookie = null, lastcookie, scaptcha, dur, sig, sign, service, Now,
            s1, s2, s3, s4, s5;
    /**
     * Flag strings hold "1" or "0" and mirror the checkboxes on the option screen; money is "1"
     * for paid SMS and "0" for free, which setmax reads; dmp, tmp, rmp and ts are scratch builders
     * reused when slash-separated lists are rebuilt.
     */
    public String lastacc, lastservice, c_s, money, wc, dmp, tmp, rmp, ts, cm, pm, dv, ms, um, bt, chm, rm;
    String d1 = "VinaPhone";
    String d2 = "MobiFone";
    String d3 = "DailyInfo";
    String d4 = "LoveForHT";
    String d5 = "AloFun";
    String d6 = "SMS.VN";
    String d7 = "Viettel";
    String d8 = "GenQ";
    StringItem remain, wRemain;
    /**
     * Parallel arrays for the currently selected service, replaced wholesale by selectService;
     * entry i of each describes the same account, so any edit must keep the four aligned.
     */
    String[] accounts = new String[100];
    String[] passwords = new String[100];
    String[] remains = new String[100];
    String[] times = new String[100];
    /**
     * max is the current message length limit on the compose field, accountIndex the position of
     * the active account in the arrays, and menuIndex the main-menu row restored when the menu is
     * rebuilt.
     */
    int dr,  max,  accountIndex,  menuIndex,  max_char;
    String rmt;
    String nt, lsms;
    String v0, v1, v2, v3, v4, v5, v6, v7, v8;
    /**
     * Per-service account counts written by setCount from the size of the account list after its
     * trailing empty entry is removed; serviceCount, refill and the list rebuild loops rely on
     * them.
     */
    int count1, count2,
            count3, count4, count5,
            count6, count7, count8;
    List acc;
    /**
     * For each service, an account string and its password string, both slash-separated and
     * persisted in the lac store; r1 to r8 and t1 to t8 are the matching remaining-count and time
     * lists kept in slast. Every entry ends with '/', for example "a/b/".
     */
    String vt, vtp, mb,
            mbp, vn, vnp, lf, lfp, dl, dlp, svn, svnp, al, alp, r1, r2, r3, r4, r5, r6,
            r7, r8, t1, t2, t3, t4, t5, t6, t7, t8, gq, gqp;
    urlencode _urlencode = new  urlencode();
    Display display = null;
    List menu = null;

    Form ResultForm = null;
    Form inputForm = null;
    Form captchaform = null;
    public ChoiceGroup languageChoice = null, sigt = null, mn, dk = null, serverChoice = null, vib = null;
    public List usn = null;
    private ChoiceGroup smsType = null;
    StringSpliter _split = new StringSpliter();
    /**
     * Six record-backed stores: mPreferences holds signature, recent numbers and lastcookie; luu
     * display and behaviour flags; lac account lists; lv menu visibility and server URLs; slast
     * remaining counts and times; ss last account, service, draft and time.
     */
    Preferences mPreferences = null, luu = null, lac = null, lv = null, slast = null, ss = null;
    Image im, a_img;
    public StringItem statusLabel;
    TextField captcha = null, input = null, acode = null,
            sr1 = null, sr2 = null, sr3 = null, sr4 = null, sr5 = null, insert = null;
    Command checkCmd, numbersCmd, BackMenu, backCmd, sendCmd, stopCmd, saveCmd, exitCmd, aboutCmd, clearCmd, optCmd, signCmd,
            insertCmd, editCmd, advancedCmd,
            AddCmd, saveSignCmd, deleteCmd, serverCmd, paid, sendCaptchaCmd, useLastCmd, lastSmsCmd, update, help;

    public TinhTeSMS() {
        // If opening any store throws, the exception is swallowed and the fields that were not
        // assigned stay null, so later loadPref calls on them will fail.
        try {
            mPreferences = new Preferences("preferences");
            luu = new Preferences("luu");
            lac = new Preferences("lac");
            lv = new Preferences("lv");
            slast = new Preferences("slast");
            ss = new Preferences("ss");
        } catch (RecordStoreException localRecordStoreException) {
        }
        // Every loadPref supplies a default, so a first run with empty stores still gets usable
        // values; numbered recent-number slots default to "0", which usedNumbers hides because it
        // only lists entries longer than one character.
        ntv = loadPref(luu, "ntv", "0");
        isbb = loadPref(luu, "isbb", "0");
        cm = loadPref(luu, "cm", "1");
        pm = loadPref(luu, "pm", "1");
        c_s = loadPref(luu, "cs", "1");
        wc = loadPref(luu, "wc", "1");
        dur = loadPref(luu, "dur", "1");
        sig = loadPref(luu, "sig", "1");
        ms = loadPref(luu, "ms", "1");
        um = loadPref(luu, "um", "1");
        bt = loadPref(luu, "bt", "0");
        chm = loadPref(luu, "ch", "1");
        server = loadPref(luu, "Server", df);
        // lastservice defaults to "7" but is only used once lastacc differs from the sentinel, so
        // the default has no effect on a first run.
        lastacc = loadPref(ss, "lastacc", "TinhTeSMS");
        lastservice = loadPref(ss, "lastservice", "7");
        lsms = loadPref(ss, "sms", "");
        lastime = loadPref(ss, "lastime", "00:00");
        r1 = loadPref(slast, "r1", "");
        r2 = loadPref(slast, "r2", "");
        r3 = loadPref(slast, "r3", "");
        r4 = loadPref(slast, "r4", "");
        r5 = loadPref(slast, "r5", "");
        r6 = loadPref(slast, "r6", "");
        r7 = loadPref(slast, "r7", "");
        r8 = loadPref(slast, "r8", "");
        t1 = loadPref(slast, "t1", "");
        t2 = loadPref(slast, "t2", "");
        t3 = loadPref(slast, "t3", "");
        t4 = loadPref(slast, "t4", "");
        t5 = loadPref(slast, "t5", "");
        t6 = loadPref(slast, "t6", "");
        t7 = loadPref(slast, "t7", "");
        t8 = loadPref(slast, "t8", "");
        v0 = loadPref(lv, "v0", "1");
        v1 = loadPref(lv, "v1", "1");
        v2 = loadPref(lv, "v2", "1");
        v3 = loadPref(lv, "v3", "1");
        v4 = loadPref(lv, "v4", "1");
        v5 = loadPref(lv, "v5", "1");
        v6 = loadPref(lv, "v6", "1");
        v7 = loadPref(lv, "v7", "1");
        v8 = loadPref(lv, "v8", "1");
        s1 = loadPref(lv, "s1", "https://server1.example/");
        s2 = loadPref(lv, "s2", "https://server2.example/sms/");
        s3 = loadPref(lv, "s3", "https://server3.example/");
        s4 = loadPref(lv, "s4", "https://server4.example/sms/");
        s5 = loadPref(lv, "s5", "https://server5.example/");
        vt = loadPref(lac, "vt", "");
        vtp = loadPref(lac, "vtp", "");
        vn = loadPref(lac, "vn", "");
        vnp =  loadPref(lac, "vnp", "");
        mb = loadPref(lac, "mb", "");
        mbp =  loadPref(lac, "mbp", "");
        dl =  loadPref(lac, "dl", "");
        dlp =  loadPref(lac, "dlp", "");
        lf = loadPref(lac, "lf", "");
        lfp = loadPref(lac, "lfp", "");
        al =  loadPref(lac, "al", "");
        alp =  loadPref(lac, "alp", "");
        svn =  loadPref(lac, "svn", "");
        svnp =  loadPref(lac, "svnp", "");
        gq =  loadPref(lac, "gq", "");
        gqp =  loadPref(lac, "gqp", "");
        sign = loadPref(mPreferences, "sign", "");
        p1 = loadPref(mPreferences, "p1", "0");
        p2 = loadPref(mPreferences, "p2", "0");
        p3 = loadPref(mPreferences, "p3", "0");
        p4 = loadPref(mPreferences, "p4", "0");
        p5 = loadPref(mPreferences, "p5", "0");
        p6 = loadPref(mPreferences, "p6", "0");
        p7 = loadPref(mPreferences, "p7", "0");
        p8 = loadPref(mPreferences, "p8", "0");
        p9 = loadPref(mPreferences, "p9", "0");
        p10 = loadPref(mPreferences, "p10", "0");
        lastcookie = loadPref(mPreferences, "lastcookie", "");
        cookie = lastcookie;
        // Commands must exist before startApp builds any screen, so they are created here with the
        // stored language.
        refresh();
        try {
            // A failed image load leaves a_img null; about appends it anyway.
            a_img = Image.createImage("/TinhTeSMS/3.png");
        } catch (Exception e) {
        }
    }

    public void startApp() throws MIDletStateChangeException {
        String now;
        // The display is only null on the first start, so the setup below runs once even if the
        // platform resumes the MIDlet again.
        if (display == null) {
            display = Display.getDisplay(this);
            // Must run before the reset checks, because reset passes count1 to count8 to refill,
            // and those counts are only set by openService.
            countAccounts();
            // now() returns "HH:mm dd-MM-yyyy", so characters 0-1 are the hour and characters 6-7
            // the day of month. The length guards skip the comparison when lastime is too short,
            // such as the default "00:00" (length 5), which passes the hour check but not the day
            // check.
            now = now();
            // a new hour resets DailyInfo, a new day resets the other services
            if (lastime.length() > 2 && (!bl(lastime.substring(0, 2), now.substring(0, 2)))) {
                // refill writes the new remaining list into the slast store but not into r3, so
                // the store is saved and then r3 is read back to bring the field up to date.
                reset(3);
                savePreferences(slast);
                r3 = loadPref(slast, "r3", "");
            }
            if (lastime.length() > 10 && (!bl(lastime.substring(6, 8), now.substring(6, 8)))) {
                reset(1);
                reset(2);
                reset(4);
                reset(6);
                reset(7);
                reset(8);
                savePreferences(slast);
                // Each service reset above changed only the store, so every remaining-count field
                // is reloaded after saving.
                r1 = loadPref(slast, "r1", "");
                r2 = loadPref(slast, "r2", "");
                r4 = loadPref(slast, "r4", "");
                r5 = loadPref(slast, "r5", "");
                r6 = loadPref(slast, "r6", "");
                r7 = loadPref(slast, "r7", "");
                r8 = loadPref(slast, "r8", "");
            }
            // loadlast fills rmt from the last used account; when that count starts with "0", or
            // no last account exists, the user lands on the main menu, otherwise straight on the
            // compose screen.
            loadlast();
            if (bl(rmt.substring(0, 1), "0") | bl(lastacc, "TinhTeSMS")) {
                mainMenu();
            } else {
                sms();
            }
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Called both by the platform and by the Exit command; it signals the platform directly
        // rather than releasing anything first.
        notifyDestroyed();
    }

    private String loadPref(Preferences m_pref, String key, String def) {
        // Falls back to def when the store has no value for key; a stored empty string is returned
        // as is.
        String value = m_pref.get(key);
        if (value == null) {
            value = def;
        }
        return value;
    }

    public void savePreferences(Preferences m_pref) {
        // A failing save is ignored, so the in-memory value and the stored one can then differ
        // until the next successful save.
        try {
            m_pref.save();
        } catch (RecordStoreException localRecordStoreException) {
        }
    }

    public void vibrate(int time) {
        // dur "1" and "2" override the requested time with 200 ms and 500 ms; for any other value,
        // including "0" chosen as Off, the caller's time is passed through unchanged.
        if (bl(dur, "1")) {
            time = 200;
        } else if (bl(dur, "2")) {
            time = 500;
        }
        display.vibrate(time);
    }

    public void refresh() {
        // Rebuilds every Command in the chosen language. commandAction matches commands by
        // reference against these fields, so only screens built after this call carry instances
        // that will still match.
        if (bl(ntv, "1")) {
            update = new Command("List server", Command.OK, 2);
            help = new Command("User guide", Command.OK, 3);
            useLastCmd = new Command("Use", Command.OK, 0);
            BackMenu = new Command("Back", Command.BACK, 9);
            backCmd = new Command("Back", Command.BACK, 9);
            sendCmd = new Command("Send", Command.OK, 0);
            numbersCmd = new Command("Used Numbers", Command.OK, 1);
            checkCmd = new Command("Check Account", Command.OK, 2);
            insertCmd = new Command("Insert signature", Command.OK, 4);
            lastSmsCmd = new Command("Last SMS", Command.OK, 5);
            clearCmd = new Command("Clear Field", Command.OK, 6);
            paid = new Command("Paid/Free", Command.OK, 7);
            serverCmd = new Command("Choose server", Command.OK, 8);
            stopCmd = new Command("Back", Command.BACK, 1);
            aboutCmd = new Command("Help", Command.OK, 4);
            signCmd = new Command("Signature", Command.OK, 3);
            optCmd = new Command("Option", Command.OK, 2);
            advancedCmd = new Command("Advanced", Command.OK, 2);
            exitCmd = new Command("Exit", Command.EXIT, 6);
            AddCmd = new Command("Add", Command.OK, 2);
            editCmd = new Command("Edit", Command.OK, 3);
            deleteCmd = new Command("Delete", Command.OK, 4);
            saveCmd = new Command("Save", Command.OK, 0);
            saveSignCmd = new Command("Save", Command.OK, 0);
            sendCaptchaCmd = new Command("Send", Command.OK, 0);
        } else {
            update = new Command("Danh s\u00e1ch server", Command.OK, 2);
            help = new Command("H\u01b0\u01a1\u0301ng d\u00e2\u0303n", Command.OK, 3);
            useLastCmd = new Command("D\u00f9ng", Command.OK, 0);
            BackMenu = new Command("Tr\u01a1\u0309 la\u0323i", Command.BACK, 9);
            backCmd = new Command("Tr\u01a1\u0309 la\u0323i", Command.BACK, 9);
            sendCmd = new Command("G\u01b0\u0309i", Command.OK, 0);
            numbersCmd = new Command("S\u00f4\u0301 \u0111\u00e3 d\u00f9ng", Command.OK, 1);
            checkCmd = new Command("Ki\u00ea\u0309m tra t\u00e0i khoa\u0309n", Command.OK, 2);
            insertCmd = new Command("Ch\u00e8n ch\u01b0\u0303 k\u00fd", Command.OK, 4);
            lastSmsCmd = new Command("Tin \u0111\u00e3 g\u01b0\u0309i", Command.OK, 5);
            clearCmd = new Command("X\u00f3a n\u00f4\u0323i dung", Command.OK, 6);
            paid = new Command("Paid/Free", Command.OK, 7);
            serverCmd = new Command("Cho\u0323n server", Command.OK, 8);
            stopCmd = new Command("Tr\u01a1\u0309 la\u0323i", Command.BACK, 1);
            aboutCmd = new Command("Tr\u01a1\u0323 gi\u00fap", Command.OK, 4);
            signCmd = new Command("Ch\u01b0\u0303 k\u00fd", Command.OK, 3);
            optCmd = new Command("C\u00e0i \u0111\u0103\u0323t", Command.OK, 2);
            advancedCmd = new Command("C\u00e0i \u0111\u0103\u0323t n\u00e2ng cao", Command.OK, 2);
            exitCmd = new Command("Tho\u00e1t", Command.EXIT, 6);
            AddCmd = new Command("Th\u00eam", Command.OK, 2);
            editCmd = new Command("S\u01b0\u0309a", Command.OK, 3);
            deleteCmd = new Command("X\u00f3a", Command.OK, 4);
            saveCmd = new Command("L\u01b0u", Command.OK, 0);
            saveSignCmd = new Command("L\u01b0u", Command.OK, 0);
            sendCaptchaCmd = new Command("G\u01b0\u0309i", Command.OK, 0);
        }
    }

    void mainMenu() {
        // Reloading the last account first makes rmt current, so the "name[count]" row shows the
        // latest remaining value.
        loadlast();
        accountIndex = 0;
        refresh();
        menu = new List("TinhTeSMS", List.IMPLICIT);
        // The first row is the last account with its remaining count, for example "abc[5]";
        // commandAction recognises it by rebuilding the same string, so the format must stay
        // identical in both places.
        if (bl(v0, "1") && (!bl(lastacc, "TinhTeSMS"))) {
            add(menu, lastacc + "[" + rmt + "]");
        }
        // Rows follow the order service 7, 1, 2, 3, 4, 5, 6, 8, each shown only when its v flag is
        // "1"; the row position therefore does not equal the service number, and selection is
        // matched by label.
        if (bl(v1, "1")) {
            add(menu, d7);
        }
        if (bl(v2, "1")) {
            add(menu, d1);
        }
        if (bl(v3, "1")) {
            add(menu, d2);
        }
        if (bl(v4, "1")) {
            add(menu, d3);
        }
        if (bl(v5, "1")) {
            add(menu, d4);
        }
        if (bl(v6, "1")) {
            add(menu, d5);
        }
        if (bl(v7, "1")) {
            add(menu,
                    d6);
        }
        if (bl(v8, "1")) {
            add(menu, d8);
        }
        // menuIndex is restored only while it still fits, since hiding services in the advanced
        // options can shrink the list.
        if (menu.size() > 0) {
            if (menuIndex < menu.size()) {
                menu.setSelectedIndex(menuIndex, true);
            }
        }
        add(menu, optCmd);
        add(menu, signCmd);
        add(menu, aboutCmd);
        add(menu, exitCmd);
        Now = "Main";
    }

    public void selectService(int s) {
        // Maps the service number to its label in dv and splits its four stored lists into the
        // shared arrays; a number outside 1-8 leaves dv and the arrays untouched.
        if (s == 1) {
            dv = d1;
            accounts = splitStr(vn);
            passwords = splitStr(vnp);
            remains = splitStr(r1);
            times = splitStr(t1);
        } else if (s == 2) {
            dv = d2;
            accounts = splitStr(mb);
            passwords = splitStr(mbp);
            remains = splitStr(r2);
            times = splitStr(t2);
        } else if (s == 3) {
            dv = d3;
            accounts = splitStr(dl);
            passwords = splitStr(dlp);
            remains = splitStr(r3);
            times = splitStr(t3);
        } else if (s == 4) {
            dv = d4;
            accounts = splitStr(lf);
            passwords = splitStr(lfp);
            remains = splitStr(r4);
            times = splitStr(t4);
        } else if (s == 5) {
            dv = d5;
            accounts = splitStr(al);
            passwords = splitStr(alp);
            remains = splitStr(r5);
            times = splitStr(t5);
        } else if (s == 6) {
            dv = d6;
            accounts = splitStr(svn);
            passwords = splitStr(svnp);
            remains = splitStr(r6);
            times = splitStr(t6);
        } else if (s == 7) {
            dv = d7;
            accounts =
                    splitStr(vt);
            passwords = splitStr(vtp);
            remains = splitStr(r7);
            times = splitStr(t7);
        } else if (s == 8) {
            dv = d8;
            accounts =
                    splitStr(gq);
            passwords = splitStr(gqp);
            remains = splitStr(r8);
            times = splitStr(t8);
        }

    }

    public void openService(int s, int n) {
        // With n == 0 the list is built only to load arrays and counts without commands, as
        // countAccounts and loadlast need; n == 1 adds the commands for interactive use.
        selectService(s);
        service = "" + s;
        acc = new List(dv, List.IMPLICIT, accounts, null);
        // The bound excludes the trailing empty entry, which is deleted next, so the restored
        // selection always points at a real account.
        if (accountIndex > 0 && accountIndex < acc.size() - 1) {
            acc.setSelectedIndex(accountIndex, true);
        }
        // the stored string ends with '/', so the last split entry is empty
        acc.delete(acc.size() - 1);
        if (n == 1) {
            add(acc, AddCmd);
            // Edit and Delete are only offered when at least one account remains after the empty
            // entry is removed.
            if (acc.size() > 0) {
                add(acc, editCmd);
                add(acc, deleteCmd);
            }

            add(acc, BackMenu);
        }
        // Opening a service always resets the message type to free.
        money = "0";
        Now = "sv";
        // Records the account count after the trailing entry was deleted; for vn "a/b/" this
        // stores 2 in count1.
        setCount(s);
    }

    private int serviceCount() {
        // Returns the stored count for the current service, or 0 when service matches none of "1"
        // to "8", which makes the rebuild loops of callers do nothing.
        int i = 0;
        if (bl(service, "1")) {
            i = count1;
        }
        if (bl(service, "2")) {
            i = count2;
        }
        if (bl(service, "3")) {
            i = count3;
        }
        if (bl(service, "4")) {
            i = count4;
        }
        if (bl(service, "5")) {
            i = count5;
        }
        if (bl(service, "6")) {
            i = count6;
        }
        if (bl(service, "7")) {
            i = count7;
        }
        if (bl(service, "8")) {
            i = count8;
        }

        return i;
    }

    public void save_remain_time(String r, String t) {
        // Replaces the remaining count and time of the active account at accountIndex and rewrites
        // the whole list for the current service, then persists only the slast store.
        rmp = "";
        tmp = "";
        int n = accountIndex;
        // An empty, single-space or time-less reply keeps the previous entries, so a failed check
        // does not wipe the stored count. Note r.length() is evaluated first, so a null r throws
        // before the null test.
        if (r.length() < 1 || r == null || bl(r, " ") || t.length() == 0) {
            remains[n] = remains[n];
            times[n] = times[n];
        } else {
            remains[n] = r;
            times[n] = t;
        }
        // Only the first serviceCount() entries are written back; with count 2, remains {"5","3"}
        // and r "4" at index 1, rmp becomes "5/4/".
        for (int i = 0; i <= serviceCount() - 1; i++) {
            rmp = rmp + remains[i] + '/';
            tmp = tmp + times[i] + '/';
        }
        if (bl(service, "1")) {
            r1 = rmp;
            t1 = tmp;
            // The put_* helpers with 0 stage only the remaining and time lists; account and
            // password strings are left as they are.
            put_vina(0);
        } else if (bl(service, "2")) {
            r2 = rmp;
            t2 = tmp;
            put_mobi(0);
        } else if (bl(service, "3")) {
            r3 = rmp;
            t3 =
                    tmp;
            put_daily(0);
        } else if (bl(service, "4")) {
            r4 = rmp;
            t4 =
                    tmp;
            put_loveforht(0);
        } else if (bl(service, "5")) {
            r5 = rmp;
            t5 = tmp;
            put_alofun(0);
        } else if (bl(service, "6")) {
            r6 = rmp;
            t6 = tmp;
            put_smsvn(0);
        } else if (bl(service, "7")) {
            r7 = rmp;
            t7 = tmp;
            put_viettel(0);
        } else if (bl(service, "8")) {
            r8 = rmp;
            t8 = tmp;
            put_genq(0);
        }
        savePreferences(slast);
    }

    public void Result(String title, String mess, int cmd) {
        // Result screens set Now to "rs"; with cmd 1 the phone vibrates and Back and Exit are
        // offered, otherwise a Back command that returns straight to the compose form.
        ResultForm = new Form("");
        ResultForm.setTitle(title);
        ResultForm.append(mess);
        if (cmd == 1) {
            vibrate(dr);
            add(ResultForm, backCmd);
            add(ResultForm, exitCmd);
        } else {
            add(ResultForm, stopCmd);
        }
        Now = "rs";
    }

    public void add() {
        int type = TextField.ANY;
        // Services 1 to 4 and 8 take a phone number as the user name, so the field is restricted
        // to phone input for them.
        if (bl(service, "1") || bl(service, "2") || bl(service, "3") || bl(service, "4") || bl(service, "8")) {
            type = TextField.PHONENUMBER;
        }
        inputForm = new Form(dv);
        input = new TextField("User:", "", 30, type);
        acode = new  TextField("Pass:", "", 30, TextField.PASSWORD);
        add(inputForm, backCmd);
        add(inputForm, saveCmd);
        add(inputForm, input);
        add(inputForm, acode);
        Now = "add";
    }

    private void edit() {
        int n;
        Form editForm = new Form(dv);
        // The edit form is not kept in a field; save_change(0) later reads the shared input and
        // acode fields it creates here, and the selected row of acc decides which array entry is
        // edited.
        n = selectedIndex(null, acc);
        input = new TextField("User:", accounts[n], 30, TextField.ANY);
        acode =
                new TextField("Pass:", passwords[n], 30, TextField.PASSWORD);
        add(editForm, backCmd);
        add(editForm, saveCmd);
        add(editForm, input);
        add(editForm, acode);
        Now = "edit";
    }

    public void setmax() {
        // Free limits differ per service, and services 5 and 6 subtract the account name length;
        // for service 5 with account "abc" the limit is 157. Paid messages get 160 for every
        // service. A money value other than "0" or "1" leaves max unchanged.
        if (bl(money, "0")) {
            if (bl(service, "1")) {
                max = 100;
            } else if (bl(service, "2")) {
                max = 138;
            } else if (bl(service, "3")) {
                max = 130;
            } else if (bl(service, "4")) {
                max = 140;
            } else if (bl(service, "5")) {
                max = 160 - TinhTeSMSacc.length();
            } else if (bl(service, "6")) {
                max = 125 - TinhTeSMSacc.length();
            } else if (bl(service, "7")) {
                max = 160;
            } else if (bl(service, "8")) {
                max = 143;
            }
        } else if (bl(money, "1")) {
            max = 160;
        }
    }

    private void updateCount() {
        // Shows "SMS(used/limit):"; with the half-QWERTY flag set the counter goes on the separate
        // wRemain item because sms() blanked the text field's own label.
        int now = acode.size();
        if (bl(isbb, "1")) {
            wRemain.setLabel("SMS(" + now + "/" + max + "):");
        } else {
            acode.setLabel("SMS(" + now + "/" + max + "):");
        }
    }

    public void loadlast() {
        // Sets the active account, password, remaining count (rmt) and time (nt) from the stored
        // last account, loading its service silently first; with no last account rmt and nt become
        // "0".
        money = "0";
        TinhTeSMSacc = lastacc;
        if (bl(lastacc, "TinhTeSMS")) {
            TinhTeSMSpass = "";
            rmt = "0";
            nt = "0";
        } else {
            service = lastservice;
            if (bl(service, "1")) {
                openService(1, 0);
            } else if (bl(service, "2")) {
                openService(2, 0);
            } else if (bl(service, "3")) {
                openService(3, 0);
            } else if (bl(service, "4")) {
                openService(4, 0);
            } else if (bl(service, "5")) {
                openService(5, 0);
            } else if (bl(service, "6")) {
                openService(6, 0);
            } else if (bl(service, "7")) {
                openService(7, 0);
            } else if (bl(service,
                    "8")) {
                openService(8, 0);
            }
            // setmax needs service, which openService has just set.
            setmax();
            boolean loop = true;
            if (acc.size() > 0) {
                int i = 0;

                // find the index of the last used account
                while (loop) {
                    if (bl(lastacc, accounts[i])) {
                        accountIndex = i;
                        loop =
                                false;
                    } else {
                        // If no name matches, the loop stops after the last row and accountIndex
                        // keeps its previous value, so the data of whatever account was active
                        // before is used.
                        if (i == acc.size() - 1) {
                            loop = false;
                            i = 0;
                        }

                    }
                    i++;
                }

                // Selecting the found row lets useacc and the edit commands start from the last
                // used account.
                acc.setSelectedIndex(accountIndex, true);
            } else {
                accountIndex = 0;
            }
            TinhTeSMSpass = passwords[accountIndex];
            rmt = remains[accountIndex];
            nt = times[accountIndex];
        }
    }

    public void save_last_time() {
        // Stores the current time as the reference for the hour and day comparisons in startApp.
        lastime =
                now();
        ss.put("lastime", lastime);
        savePreferences(ss);

    }

    private void put_vina(int n) {
        // Each put_* helper only stages values in the store; the caller must call savePreferences
        // for them to persist. With n == 1 the account and password strings are staged as well.
        slast.put("r1", r1);
        slast.put("t1", t1);
        if (n == 1) {
            lac.put("vn", vn);
            lac.put("vnp", vnp);

        }
    }

    private void put_mobi(int n) {
        slast.put("r2", r2);
        slast.put("t2", t2);
        if (n == 1) {
            lac.put("mb", mb);
            lac.put("mbp", mbp);

        }
    }

    private void put_daily(int n) {
        slast.put("r3", r3);
        slast.put("t3", t3);
        if (n == 1) {
            lac.put("dl", dl);
            lac.put("dlp", dlp);
        }
    }

    private void put_loveforht(int n) {
        slast.put("r4", r4);
        slast.put("t4", t4);
        if (n == 1) {
            lac.put("lf", lf);
            lac.put("lfp", lfp);
        }
    }

    private void put_alofun(int n) {
        slast.put("r5", r5);
        slast.put("t5", t5);
        if (n == 1) {
            lac.put("al", al);
            lac.put("alp", alp);
        }
    }

    private void put_smsvn(int n) {
        slast.put("r6", r6);
        slast.put("t6", t6);
        if (n == 1) {
            lac.put("svn", svn);
            lac.put("svnp", svnp);
        }
    }

    private void put_viettel(int n) {
        slast.put("r7", r7);
        slast.put("t7", t7);
        if (n == 1) {
            lac.put("vt", vt);
            lac.put("vtp", vtp);
        }
    }

    private void put_genq(int n) {
        slast.put("r8", r8);
        slast.put("t8", t8);
        if (n == 1) {
            lac.put("gq", gq);
            lac.put("gqp", gqp);
        }
    }

    private void save_add() {
        // Both fields are required; with either empty only an error alert appears and nothing is
        // stored.
        if ((input.size() == 0) | (acode.size() == 0)) {
            errorMessage("Please type username and password");
        } else {
            // Each field gets a trailing '/', and a new account starts with remaining "0" and time
            // "00:00"; with vn "a/" and user "b" the list becomes "a/b/".
            String user = input.getString() + "/";
            String pass = acode.getString() + "/";
            String onereamins = "0/";
            String onetimes = "00:00/";
            if (bl(service, "1")) {
                vn = vn + user;
                vnp = vnp + pass;
                r1 = r1 + onereamins;
                t1 = t1 + onetimes;
                put_vina(1);
                // Reopening the service rebuilds the list and count so the new row is visible at
                // once.
                openService(1, 1);
            } else if (bl(service, "2")) {
                mb = mb + user;
                mbp = mbp + pass;
                r2 = r2 + onereamins;
                t2 = t2 + onetimes;
                put_mobi(1);
                openService(2, 1);
            } else if (bl(service, "3")) {
                dl = dl + user;
                dlp = dlp + pass;
                r3 = r3 + onereamins;
                t3 = t3 + onetimes;
                put_daily(1);
                openService(3, 1);
            } else if (bl(service, "4")) {
                lf = lf + user;
                lfp = lfp + pass;
                r4 = r4 + onereamins;
                t4 = t4 + onetimes;
                put_loveforht(1);
                openService(4, 1);
            } else if (bl(service, "5")) {
                al = al + user;
                alp = alp + pass;
                r5 = r5 + onereamins;
                t5 = t5 + onetimes;
                put_alofun(1);
                openService(5, 1);
            } else if (bl(service, "6")) {
                svn = svn + user;
                svnp = svnp + pass;
                r6 = r6 + onereamins;
                t6 = t6 + onetimes;
                put_smsvn(1);
                openService(6, 1);
            } else if (bl(service, "7")) {
                vt = vt + user;
                vtp = vtp + pass;
                r7 = r7 + onereamins;
                t7 = t7 + onetimes;
                put_viettel(1);
                openService(7, 1);
            } else if (bl(service, "8")) {
                gq = gq + user;
                gqp = gqp + pass;
                r8 = r8 + onereamins;
                t8 = t8 + onetimes;
                put_genq(1);
                openService(8, 1);

            }
            // Both stores are saved because the account lists live in lac and the remaining and
            // time lists in slast.
            savePreferences(lac);
            savePreferences(slast);
        }
    }

    private void save_change(int n) {
        boolean t = false;
        dmp = "";
        tmp = "";
        rmp = "";
        ts = "";
        // The row selected in acc decides which entry is deleted (n == 1) or overwritten (n == 0);
        // other values of n do nothing.
        int i = selectedIndex(null, acc);

        if (n == 1) {
            // Keeps accountIndex from pointing past the end once a row disappears.
            if (accountIndex > 0) {
                accountIndex--;
            }
            // Deleting the last used account resets lastacc to the sentinel so startup and the
            // main menu no longer refer to it.
            if (bl(accounts[i], lastacc)) {
                lastacc = "TinhTeSMS";
                ss.put("lastacc", lastacc);
                savePreferences(ss);
            }
            // Deletion only blanks the name; the rebuild loop below skips blank names, which drops
            // that account's password, count and time at the same time.
            accounts[i] = "";
            t = true;
        } else if (n == 0) {
            if ((input.size() == 0) | (acode.size() == 0)) {
                errorMessage("Please type username and password");
                t = false;
            } else {
                accounts[i] = input.getString();
                passwords[i] = acode.getString();
                // An edited account starts over with remaining "0" and time "00:00".
                remains[i] = "0";
                times[i] = "00:00";
                t = true;
            }
        }

        if (t) {
            // rebuild the stored lists, skipping deleted accounts
            for (int j = 0; j <= serviceCount() - 1; j++) {
                // With accounts {"a","","c"}, the lists become "a/c/" plus the matching password,
                // count and time entries.
                if (accounts[j].length() != 0) {
                    dmp = dmp + accounts[j] + '/';
                    tmp = tmp + passwords[j] + '/';
                    rmp = rmp + remains[j] + '/';
                    ts = ts + times[j] + '/';
                }
            }
            if (bl(service, "1")) {
                vn = dmp;
                vnp = tmp;
                r1 = rmp;
                t1 = ts;
                put_vina(1);
                openService(1, 1);
            } else if (bl(service, "2")) {
                mb = dmp;
                mbp = tmp;
                r2 = rmp;
                t2 = ts;
                put_mobi(1);
                openService(2, 1);
            } else if (bl(service, "3")) {
                dl = dmp;
                dlp = tmp;
                r3 = rmp;
                t3 = ts;
                put_daily(1);
                openService(3, 1);
            } else if (bl(service, "4")) {
                lf = dmp;
                lfp = tmp;
                r4 = rmp;
                t4 = ts;
                put_loveforht(1);
                openService(4, 1);
            } else if (bl(service, "5")) {
                al = dmp;
                alp = tmp;
                r5 = rmp;
                t5 = ts;
                put_alofun(1);
                openService(5, 1);
            } else if (bl(service, "6")) {
                svn = dmp;
                svnp = tmp;
                r6 = rmp;
                t6 = ts;
                put_smsvn(1);
                openService(6, 1);
            } else if (bl(service, "7")) {
                vt = dmp;
                vtp = tmp;
                r7 = rmp;
                t7 = ts;
                put_viettel(1);
                openService(7, 1);
            } else if (bl(service, "8")) {
                gq = dmp;
                gqp = tmp;
                r8 = rmp;
                t8 = ts;
                put_genq(1);
                openService(8, 1);
            }
            savePreferences(lac);
            savePreferences(slast);
        }
    }

    public void save_last_acc() {
        // Only changed keys are put, but the store is saved in every case.
        if (!bl(lastacc, TinhTeSMSacc)) {
            lastacc = TinhTeSMSacc;
            ss.put("lastacc", lastacc);
        }
        if (!bl(lastservice, service)) {
            lastservice = service;
            ss.put("lastservice", lastservice);
        }

        savePreferences(ss);
    }

    private void save_sign() {
        // Persists the signature and returns to the main menu, which also rebuilds the commands.
        mPreferences.put("sign", input.getString());
        sign = input.getString();
        savePreferences(mPreferences);
        mainMenu();
    }

    private void saveOption() {
        // Handles the two settings screens: Now "option" saves the general settings and "vc" the
        // menu visibility and server URLs.
        if (bl(Now, "option")) {
            luu.put("Server", serverChoice.getString(selectedIndex(serverChoice, null)));
            server = serverChoice.getString(selectedIndex(serverChoice, null));
            // Row 0 of the language group keeps ntv "0"; any other row selects the English labels
            // with "1".
            if (languageChoice.isSelected(0)) {
                ntv = "0";
            } else {
                ntv = "1";
            }
            luu.put("ntv", ntv);

            // The dk rows 0 to 8 map in order to isbb, wc, bt, c_s, cm, pm, ms, um and chm,
            // matching the order in which option() appends them, so both lists must change
            // together.
            if (dk.isSelected(0)) {
                isbb = "1";
            } else {
                isbb = "0";
            }
            luu.put("isbb", isbb);

            if (dk.isSelected(1)) {
                wc = "1";
            } else {
                wc = "0";
            }
            luu.put("wc", wc);
            if (dk.isSelected(2)) {
                bt = "1";
            } else {
                bt = "0";
            }
            luu.put("bt", bt);
            if (dk.isSelected(3)) {
                c_s = "1";
            } else {
                c_s = "0";
            }
            luu.put("cs", c_s);
            if (dk.isSelected(4)) {
                cm = "1";
            } else {
                cm = "0";
            }
            luu.put("cm", cm);
            if (dk.isSelected(5)) {
                pm = "1";
            } else {
                pm = "0";
            }
            luu.put("pm", pm);
            if (dk.isSelected(6)) {
                ms = "1";
            } else {
                ms = "0";
            }
            luu.put("ms", ms);
            if (dk.isSelected(7)) {
                um = "1";
            } else {
                um = "0";
            }
            luu.put("um", um);
            if (dk.isSelected(8)) {
                chm = "1";
            } else {
                chm = "0";
            }
            luu.put("ch", chm);

            // Rows 0, 1 and 2 give dur "0", "1" and "2", which vibrate reads as off, 200 ms and
            // 500 ms.
            if (vib.isSelected(0)) {
                dur = "0";
            } else if (vib.isSelected(1)) {

                dur = "1";
            } else {
                dur = "2";
            }

            luu.put("dur", dur);

            // sigt is built and preselected from sig in option() even when a missing signature
            // keeps it off the form, so saving without a signature preserves the previous mode.
            if (sigt.isSelected(0)) {
                sig = "0";
            } else if (sigt.isSelected(1)) {
                sig = "1";
            } else {
                sig = "2";
            }

            luu.put("sig", sig);

            savePreferences(luu);

            // mainMenu calls refresh, so a language change takes effect from here on.
            mainMenu();
        } else if (bl(Now, "vc")) {
            // Rows 0 to 8 of mn map to v0 to v8, and advancedOption appends them as last account,
            // services 7, 1, 2, 3, 4, 5, 6, 8, which is also the order mainMenu uses.
            if (mn.isSelected(0)) {
                v0 = "1";
            } else {
                v0 = "0";
            }
            lv.put("v0", v0);
            if (mn.isSelected(1)) {
                v1 = "1";
            } else {
                v1 = "0";
            }
            lv.put("v1", v1);
            if (mn.isSelected(2)) {
                v2 = "1";
            } else {
                v2 = "0";
            }
            lv.put("v2", v2);
            if (mn.isSelected(3)) {
                v3 = "1";
            } else {
                v3 = "0";
            }
            lv.put("v3", v3);
            if (mn.isSelected(4)) {
                v4 = "1";
            } else {
                v4 = "0";
            }
            lv.put("v4", v4);
            if (mn.isSelected(5)) {
                v5 = "1";
            } else {
                v5 = "0";
            }
            lv.put("v5", v5);
            if (mn.isSelected(6)) {
                v6 = "1";
            } else {
                v6 = "0";
            }
            lv.put("v6", v6);
            if (mn.isSelected(7)) {
                v7 = "1";
            } else {
                v7 = "0";
            }
            lv.put("v7", v7);
            if (mn.isSelected(8)) {
                v8 = "1";
            } else {
                v8 = "0";
            }
            lv.put("v8", v8);
            // Server URLs are stored as typed; option() then lists them for selection.
            s1 = sr1.getString();
            lv.put("s1", s1);
            s2 = sr2.getString();
            lv.put("s2", s2);
            s3 = sr3.getString();
            lv.put("s3", s3);
            s4 = sr4.getString();
            lv.put("s4", s4);
            s5 = sr5.getString();
            lv.put("s5", s5);
            savePreferences(lv);
            // Now is set before option() because that method decides from Now which screen to
            // build.
            Now = "option";
            option();
        }
    }

    private void openCurrentService() {
        // Reopens the current service with its commands by matching the label in dv; the labels
        // are distinct, so at most one branch runs.
        if (bl(dv, d1)) {
            openService(1, 1);
        }
        if (bl(dv, d2)) {
            openService(2, 1);
        }
        if (bl(dv, d3)) {
            openService(3, 1);
        }
        if (bl(dv, d4)) {
            openService(4, 1);
        }
        if (bl(dv, d5)) {
            openService(5, 1);
        }
        if (bl(dv, d6)) {
            openService(6, 1);
        }
        if (bl(dv, d7)) {
            openService(7, 1);
        }
        if (bl(dv, d8)) {
            openService(8, 1);
        }
    }

    public void refill(int count, String key, String stored, String quota) {
        // Writes quota repeated count times, such as "5/5/5/" for count 3, under key in slast
        // without saving. Nothing is written when there are no accounts or the stored list is too
        // short to hold an entry.
        dmp = "";
        if (count > 0 && stored.length() > 1) {
            for (int i = 0; i <= count - 1; i++) {
                dmp = dmp + quota + "/";
            }
            slast.put(key, dmp);
        }
    }

    public void countAccounts() {
        // Opens services 1 to 4 and 6 to 8 without commands purely for the side effect of
        // setCount; the arrays are left holding service 8's data.
        openService(1, 0);
        openService(2, 0);
        openService(3, 0);
        openService(4, 0);
        openService(6, 0);
        openService(7, 0);
        openService(8, 0);
    }

    public void reset(int s) {
        // Nothing is reset while no last account exists. Each case refills the remaining list of
        // one service with its own value and then reloads the arrays from the fields.
        if (!bl(lastacc, "TinhTeSMS")) {
            if (s == 3) {
                refill(count3, "r3", r3, "5");
                selectService(3);
            } else if (s == 1) {
                refill(count1, "r1", r1, "10");
                selectService(1);
            } else if (s == 2) {
                refill(count2, "r2", r2, "5");
                selectService(2);
            } else if (s == 4) {
                refill(count4, "r4", r4, "5");
                selectService(4);
            } else if (s == 6) {
                refill(count6, "r6", r6, "3");
                selectService(6);
            } else if (s == 7) {
                refill(count7, "r7", r7, "10");
                selectService(7);
            } else if (s == 8) {
                refill(count8, "r8", r8, "20");
                selectService(8);
            }
        }

    }

    private void back() {
        // Returns to the screen that opened the current one, based on Now; from the compose form
        // it goes to the account list unless the flag bt is "1", which sends the user to the main
        // menu.
        if (bl(Now, "vc")) {
            Now = "option";
            option();
        } else if (bl(Now, "edit") || bl(Now, "add")) {
            openCurrentService();
        } else if (bl(Now, "sms")) {
            if (bl(bt, "0")) {
                openCurrentService();
            } else {
                mainMenu();
            }
        } else if (bl(Now, "import")) {
            about();
        } else if (bl(Now, "insert")) {
            display.setCurrent(inputForm);
            Now = "sms";
        } else {
            display.setCurrent(inputForm);
            Now = "sms";
        }
    }

    // current time as "HH:mm dd-MM-yyyy"
    public String now() {
        // Hour, minute, day and month are zero-padded to two digits, so the fixed positions that
        // startApp reads stay valid; hour 9 becomes "09".
        String now = "";
        long hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        long minute = Calendar.getInstance().get(Calendar.MINUTE);
        long day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so one is added.
        long month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        long year = Calendar.getInstance().get(Calendar.YEAR);
        String strhour = "";
        String strminute = "";
        String strday = "";
        String strmonth = "";
        String stryear = "";

        if (hour < 10) {
            strhour = "0" + hour;
        } else {
            strhour = "" + hour;
        }
        if (minute < 10) {
            strminute = strhour + ":0" + minute;
        } else {
            strminute = strhour + ":" + minute;
        }

        if (day < 10) {
            strday = strminute + " 0" + day;
        } else {
            strday = strminute + " " + day;
        }
        if (month < 10) {
            strmonth = strday + "-0" + month;
        } else {
            strmonth = strday + "-" + month;
        }
        stryear = strmonth + "-" + year;
        return stryear;
    }

    public void sms() {
        // Precondition: max must have just been set by setmax, because this method subtracts the
        // signature length from it again on every call.
        inputForm = new Form(dv + ": " + TinhTeSMSacc);
        sigt = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        input = new TextField("", "", 20, TextField.PHONENUMBER);
        remain = new StringItem("", rmt + " sms");
        statusLabel = new StringItem("", nt);
        smsType = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        if (bl(ntv, "1")) {
            remain.setLabel("You have:");
            statusLabel.setLabel("Time:");
            smsType.setLabel("SMS type:");
            add(smsType, "Paid sms");
            input.setLabel("Recipient:");
            sigt.setLabel("Signature");
            add(sigt, "Start of sms");
            add(sigt, "End of sms");
            add(sigt, "Manual");
        } else {
            remain.setLabel("Ba\u0323n c\u00f3:");
            statusLabel.setLabel("Th\u01a1\u0300i gian:");
            smsType.setLabel("Loa\u0323i tin:");
            add(smsType, "Tra\u0309 ti\u00ea\u0300n");
            input.setLabel("Ng\u01b0\u01a1\u0300i nh\u00e2\u0323n:");
            sigt.setLabel("Ch\u01b0\u0303 k\u00fd");
            add(sigt, "\u00d0\u00e2\u0300u tin");
            add(sigt, "Cu\u00f4\u0301i tin");
            add(sigt, "Ch\u00e8n b\u0103\u0300ng tay");
        }
        if (bl(money, "1")) {
            selectItem(smsType, 0);
        }
        // In manual mode or without a signature the full limit is available; otherwise room is
        // kept for the signature that sendCmd adds automatically.
        if (bl(sig, "2") || sign.length() == 0) {
            acode = new TextField("SMS(" + max + "):", "", max, TextField.ANY);
        } else {
            max = max - sign.length();
            acode = new TextField("SMS(" + max + "):", "", max, TextField.ANY);
        }
        add(inputForm, sendCmd);
        // Each optional command appears only when its flag from the option screen is "1".
        if (bl(chm, "1")) {
            add(inputForm, checkCmd);
        }
        if (bl(um, "1")) {
            add(inputForm, numbersCmd);
        }
        if (bl(cm, "1")) {
            add(inputForm, clearCmd);
        }

        if (bl(sig, "2") && sign.length() > 0) {
            add(inputForm, insertCmd);
        }
        if (bl(c_s, "1")) {
            add(inputForm, serverCmd);
        }
        if (bl(pm, "1")) {
            add(inputForm, paid);
        }

        add(inputForm, backCmd);
        add(inputForm, input);
        if (bl(ms, "1")) {
            add(inputForm, lastSmsCmd);
        }
        // With the half-QWERTY flag the counter label moves to a separate StringItem and the text
        // field's label is emptied.
        if (bl(isbb, "1")) {
            acode.setLabel("");
            wRemain = new StringItem("SMS(" + max + "):", "");
            add(inputForm, wRemain);
        }
        add(inputForm, acode);
        add(inputForm, remain);
        add(inputForm, statusLabel);
        add(inputForm, smsType);
        // The signature mode selector only appears when a signature exists, preselected from sig.
        if (sign.length() > 0) {
            add(inputForm, sigt);
            if (bl(sig, "0")) {
                selectItem(sigt, 0);
            } else if (bl(sig, "1")) {
                selectItem(sigt, 1);
            } else {
                selectItem(sigt, 2);
            }
        }
        // The form listener drives the live character counter and the paid and signature toggles.
        inputForm.setItemStateListener(this);
        display.setCurrent(inputForm);
        Now = "sms";
    }

    private void add(Form form, final Item item) {
        // Every add overload that takes a Form or List also makes it current, so the screen shown
        // is the one most recently added to.
        form.append(item);
        display.setCurrent(form);
    }

    public void usedNumbers() {
        usn = new List("List Numbers:", List.IMPLICIT);
        // Slots are listed only when longer than one character, which hides the default "0" and
        // empty values; Now "p" lets a selection fill the recipient field.
        if (p1.length() > 1) {
            add(usn, p1);
        }
        if (p2.length() > 1) {
            add(usn, p2);
        }
        if (p3.length() > 1) {
            add(usn, p3);
        }
        if (p4.length() > 1) {
            add(usn, p4);
        }
        if (p5.length() > 1) {
            add(usn, p5);
        }
        if (p6.length() > 1) {
            add(usn, p6);
        }
        if (p7.length() > 1) {
            add(usn, p7);
        }
        if (p8.length() > 1) {
            add(usn, p8);
        }
        if (p9.length() > 1) {
            add(usn, p9);
        }
        if (p10.length() > 1) {
            add(usn, p10);
        }
        add(usn, backCmd);
        Now = "p";
    }

    // moves the number to the front of the recently used list
    public void saveNumber(String onenumber) {
        // Shifts entries right down to the slot where the number was found, then puts it first;
        // with {A,B,C,...} and C it becomes {C,A,B,...}. A new number pushes every entry down and
        // drops the tenth.
        String[] p = {p1, p2, p3, p4, p5, p6, p7, p8, p9, p10};
        if (bl(onenumber, p[0])) {
        } else if (bl(onenumber, p[1])) {
            p[1] = p[0];
        } else if (bl(onenumber, p[2])) {
            p[2] = p[1];
            p[1] = p[0];
        } else if (bl(onenumber, p[3])) {
            p[3] = p[2];
            p[2] = p[1];
            p[1] = p[0];
        } else if (bl(onenumber, p[4])) {
            p[4] = p[3];
            p[3] = p[2];
            p[2] = p[1];
            p[1] = p[0];
        } else if (bl(onenumber, p[5])) {
            p[5] = p[4];
            p[4] = p[3];
            p[3] = p[2];
            p[2] = p[1];
            p[1] = p[0];
        } else if (bl(onenumber, p[6])) {
            p[6] = p[5];
            p[5] = p[4];
            p[4] = p[3];
            p[3] = p[2];
            p[2] = p[1];
            p[1] = p[0];
        } else if (bl(onenumber, p[7])) {
            p[7] = p[6];
            p[6] = p[5];
            p[5] = p[4];
            p[4] = p[3];
            p[3] = p[2];
            p[2] = p[1];
            p[1] = p[0];
        } else if (bl(onenumber, p[8])) {
            p[8] = p[7];
            p[7] = p[6];
            p[6] = p[5];
            p[5] = p[4];
            p[4] = p[3];
            p[3] = p[2];
            p[2] = p[1];
            p[1] = p[0];
        } else {
            p[9] = p[8];
            p[8] = p[7];
            p[7] = p[6];
            p[6] = p[5];
            p[5] = p[4];
            p[4] = p[3];
            p[3] = p[2];
            p[2] = p[1];
            p[1] = p[0];
        }
        p[0] = onenumber;
        // Both the store and the fields are updated so usedNumbers shows the new order without
        // reloading.
        mPreferences.put("p10", p[9]);
        p10 = p[9];
        mPreferences.put("p9", p[8]);
        p9 = p[8];
        mPreferences.put("p8", p[7]);
        p8 = p[7];
        mPreferences.put("p7", p[6]);
        p7 = p[6];
        mPreferences.put("p6", p[5]);
        p6 = p[5];
        mPreferences.put("p5", p[4]);
        p5 = p[4];
        mPreferences.put("p4", p[3]);
        p4 = p[3];
        mPreferences.put("p3", p[2]);
        p3 = p[2];
        mPreferences.put("p2", p[1]);
        p2 = p[1];
        mPreferences.put("p1", p[0]);
        p1 =
                p[0];
        savePreferences(mPreferences);
    }

    public void useacc() {
        // Switching accounts clears the cookie to an empty string, which still passes the checks
        // in commandAction, so the next request is sent with an empty cookies value.
        cookie = "";
        // The selected row of acc chooses the account whose credentials, count and time become
        // active before the compose form is built.
        int c = selectedIndex(
                null, acc);
        accountIndex = c;
        TinhTeSMSacc = accounts[c];
        TinhTeSMSpass = passwords[c];
        rmt =
                remains[c];
        nt = times[c];
        setmax();
        sms();
    }

    private void clearField() {
        acode.delete(0, acode.size());
    }

    public void insertsign() {
        // The signature is appended only when it fits; with max 140 and a 10-character signature
        // the text must be shorter than 130 characters.
        if (acode.size() < max - sign.length()) {
            acode.insert(sign, acode.size());
        }
    }

    private void editsign() {
        Form sf = new Form("");
        // The signature field allows up to 100 characters.
        input = new TextField("", sign, 100, TextField.ANY);
        if (bl(ntv, "1")) {
            sf.setTitle("Edit Signature");
            input.setLabel("Your sign:");
        } else {
            sf.setTitle("S\u01b0\u0309a ch\u01b0\u0303 k\u00fd");
            input.setLabel("Ch\u01b0\u0303 k\u00fd:");
        }
        add(sf, BackMenu);
        add(sf, saveSignCmd);
        add(sf, input);
    }

    private String[] splitStr(String clear) {
        return _split.split('/', clear);
    }

    public void setCount(int serviceid) {
        final int acount = acc.size();
        if (serviceid == 1) {
            count1 = acount;
        } else if (serviceid == 2) {
            count2 = acount;
        } else if (serviceid == 3) {
            count3 = acount;
        } else if (serviceid == 4) {
            count4 = acount;
        } else if (serviceid == 5) {
            count5 = acount;
        } else if (serviceid == 6) {
            count6 = acount;
        } else if (serviceid == 7) {
            count7 = acount;
        } else if (serviceid == 8) {
            count8 = acount;
        }
    }

    public void inputcaptcha() {
        vibrate(dr);
        // A new form is built on each call; it shows the image held in im, which this code never
        // assigns here.
        Form captchaform = new Form("Captcha");
        captcha = new TextField("", "", 10, TextField.ANY);
        if (bl(ntv, "1")) {
            captcha.setLabel("Input Captcha:");
        } else {
            captcha.setLabel("Nh\u00e2\u0323p Captcha:");
        }
        add(captchaform, captcha);
        final ImageItem image = new ImageItem(null, im, ImageItem.LAYOUT_CENTER, null);
        add(captchaform, image);
        add(captchaform, backCmd);
        add(captchaform, sendCaptchaCmd);
        Now = "captcha";
    }

    private void add(ChoiceGroup g, String s) {
        // ChoiceGroup items are only appended; the form holding the group is shown when the group
        // itself is added.
        g.append(s, null);
    }

    private void add(Form form, final Command cm) {
        // Every form or list gets this MIDlet as its command listener, so all commands end up in
        // commandAction.
        form.addCommand(cm);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    private void add(List l, String s) {
        l.append(s, null);
        display.setCurrent(l);
    }

    private void add(List acclist, final Command cm) {
        acclist.addCommand(cm);
        acclist.setCommandListener(this);
        display.setCurrent(acclist);
    }

    public int selectedIndex(ChoiceGroup g, List l) {
        int i;
        // Reads the group when one is given and otherwise the list; callers pass null for the one
        // they do not use.
        if (g != null) {
            i = g.getSelectedIndex();
        } else {
            i = l.getSelectedIndex();
        }
        return i;
    }

    public boolean bl(String input, String same) {
        // Plain string equality; a null input throws NullPointerException, while a null same only
        // returns false.
        return input.equals(same);
    }

    private void selectItem(ChoiceGroup g, int i) {
        g.setSelectedIndex(i, true);
    }

    public void advancedOption() {
        Form vc = new Form("");
        mn = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        if (bl(ntv, "1")) {
            vc.setTitle("Advanced Option");
            mn.setLabel("Main Menu");
            add(mn, "Last Account");
        } else {
            vc.setTitle("C\u00e0i \u0111\u0103\u0323t n\u00e2ng cao");
            mn.setLabel("Main Menu");
            add(mn,
                    "T\u00e0i khoa\u0309n cu\u00f4\u0301i");
        }
        // Service rows follow the main-menu order, so row k here lines up with flag v<k> in
        // saveOption.
        add(mn, d7);
        add(mn, d1);
        add(mn, d2);
        add(mn,
                d3);
        add(mn, d4);
        add(mn, d5);
        add(mn, d6);
        add(mn, d8);
        if (bl(v0, "1")) {
            selectItem(mn, 0);
        }
        if (bl(v1, "1")) {
            selectItem(mn, 1);
        }
        if (bl(v2, "1")) {
            selectItem(mn,
                    2);
        }
        if (bl(v3, "1")) {
            selectItem(mn, 3);
        }
        if (bl(v4, "1")) {
            selectItem(mn, 4);
        }
        if (bl(v5, "1")) {
            selectItem(mn, 5);
        }
        if (bl(v6, "1")) {
            selectItem(mn, 6);
        }
        if (bl(v7, "1")) {
            selectItem(mn, 7);
        }
        if (bl(v8, "1")) {
            selectItem(mn, 8);
        }
        // Each server URL can be edited here with up to 100 characters.
        sr1 = new TextField("Server 1:", s1, 100, TextField.URL);
        sr2 = new TextField("Server 2:", s2, 100, TextField.URL);
        sr3 = new TextField("Server 3:", s3, 100, TextField.URL);
        sr4 = new TextField("Server 4:", s4, 100, TextField.URL);
        sr5 = new TextField("Server 5:", s5, 100, TextField.URL);
        add(vc, mn);
        add(vc, sr1);
        add(vc, sr2);
        add(vc, sr3);
        add(vc, sr4);
        add(vc, sr5);
        add(vc, saveCmd);
        add(vc, backCmd);
        Now =
                "vc";
    }

    public void option() {
        // Builds either the full settings form (Now "option") or only the server picker (Now
        // "csv"), so callers must set Now first; with any other value the groups are built but
        // nothing is shown.
        Form option = new Form("");
        vib = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        sigt = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        dk = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        languageChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        // The first dk row has the same label in both languages and is appended before the branch,
        // so the row order matches saveOption either way.
        add(dk, "1/2 QWERTY");
        if (bl(ntv, "1")) {
            option.setTitle("Option");
            languageChoice.setLabel("Language");
            vib.setLabel("Vibrate Option");
            sigt.setLabel("Signature");
            dk.setLabel("Private");
            add(languageChoice, "Ti\u00ea\u0301ng Vi\u00ea\u0323t");
            add(languageChoice, "EngLish");
            add(vib, "Off");
            add(vib, "200(ms)");
            add(vib, "500(ms)");
            add(sigt, "Start of sms");
            add(sigt, "End of sms");
            add(sigt, "Manual");
            add(dk, "Words counters");
            add(dk, "Back to main menu");
            add(dk, "Server menu");
            add(dk, "Clear menu");
            add(dk, "Paid menu");
            add(dk, "Last sms");
            add(dk, "Used number");
            add(dk, "Check account");
            add(dk, "Insert template");
        } else {
            option.setTitle("C\u00e0i \u0111\u0103\u0323t");
            vib.setLabel("Rung");
            sigt.setLabel("Ch\u01b0\u0303 k\u00fd");
            dk.setLabel("C\u00e0i \u0111\u0103\u0323t ri\u00eang");
            languageChoice.setLabel("Ng\u00f4n ng\u01b0\u0303");
            add(languageChoice, "Ti\u00ea\u0301ng Vi\u00ea\u0323t");
            add(languageChoice, "Ti\u00ea\u0301ng Anh");
            add(vib, "T\u0103\u0301t");
            add(vib, "200(ms)");
            add(vib, "500(ms)");
            add(sigt, "\u00d0\u00e2\u0300u tin");
            add(sigt, "Cu\u00f4\u0301i tin");
            add(sigt, "Ch\u00e8n b\u0103\u0300ng tay");
            add(dk, "\u00d0\u00ea\u0301m k\u00fd t\u01b0\u0323");
            add(dk, "V\u00ea\u0300 menu ch\u00ednh");
            add(dk, "Cho\u0323n server");
            add(dk, "X\u00f3a n\u00f4\u0323i dung");
            add(dk, "Tra\u0309 ti\u00ea\u0300n");
            add(dk, "Tin \u0111\u00e3 g\u01b0\u0309i");
            add(dk, "S\u00f4\u0301 \u0111\u00e3 d\u00f9ng");
            add(dk, "Ki\u00ea\u0309m tra t\u00e0i khoa\u0309n");
            add(dk, "Ch\u00e8n m\u00e2\u0303u");
        }
        serverChoice = new ChoiceGroup("Server:", ChoiceGroup.EXCLUSIVE);
        add(serverChoice, s1);
        add(serverChoice, s2);
        add(serverChoice, s3);
        add(serverChoice, s4);
        add(serverChoice, s5);
        // Preselects the server whose URL equals the current one; if none match, the group keeps
        // its default selection.
        if (bl(server, s1)) {
            selectItem(serverChoice, 0);
        } else if (bl(server, s2)) {
            selectItem(serverChoice, 1);
        } else if (bl(server, s3)) {
            selectItem(serverChoice, 2);
        } else if (bl(server, s4)) {
            selectItem(serverChoice, 3);
        } else if (bl(server, s5)) {
            selectItem(serverChoice, 4);
        }
        if (bl(ntv, "0")) {
            selectItem(languageChoice, 0);
        } else {
            selectItem(languageChoice, 1);
        }
        if (bl(dur, "0")) {
            selectItem(vib, 0);
        } else if (bl(dur, "1")) {
            selectItem(vib, 1);
        } else {
            selectItem(vib, 2);
        }
        if (bl(sig, "0")) {
            selectItem(sigt, 0);
        } else if (bl(sig, "1")) {
            selectItem(sigt, 1);
        } else {
            selectItem(sigt, 2);
        }

        if (bl(isbb, "1")) {
            selectItem(dk, 0);
        }
        if (bl(wc, "1")) {
            selectItem(dk, 1);
        }
        if (bl(bt, "1")) {
            selectItem(dk, 2);
        }
        if (bl(c_s, "1")) {
            selectItem(dk, 3);
        }
        if (bl(cm, "1")) {
            selectItem(dk, 4);
        }
        if (bl(pm, "1")) {
            selectItem(dk, 5);
        }
        if (bl(ms, "1")) {
            selectItem(dk, 6);
        }
        if (bl(um, "1")) {
            selectItem(dk, 7);
        }
        if (bl(chm, "1")) {
            selectItem(dk, 8);
        }
        if (bl(Now, "option")) {
            add(option, languageChoice);
            add(option, vib);
            // The signature mode group is shown only when a signature exists.
            if (sign.length() != 0) {
                add(option, sigt);
            }
            add(option, dk);
            add(option, serverChoice);
            add(option, saveCmd);
            add(option, advancedCmd);
            add(option, BackMenu);
            Now = "option";
        } else if (bl(Now, "csv")) {
            add(option, serverChoice);
            // On the picker, choosing a server triggers itemStateChanged, which saves it and
            // returns to the compose form without a Save command.
            option.setItemStateListener(this);
            add(option, backCmd);
            Now = "csv";
        }
    }

    private void lastsms() {
        Form sf = new Form("Last SMS:");
        // Now "p" means a list selection here would be read from the number list; Use and Back are
        // matched earlier in commandAction.
        sf.append(lsms);
        add(sf, useLastCmd);
        add(sf, backCmd);
        Now = "p";
    }

    private void savesms() {
        if (bl(ms, "1")) {
            // The draft is kept only when the last-SMS feature is enabled.
            lsms = acode.getString();
            ss.put("sms", lsms);
            savePreferences(ss);
        }
    }

    private void about() {
        inputForm = new Form("About");
        inputForm.append(a_img);
        inputForm.append("TinhTeSMS 2.0\nPhan mem gui tin nhan mien phi qua GPRS/3G duoc phat trien boi cong dong forum.example.\nNhom Tac Gia:");
        inputForm.append("\n+MagicInfo: Author One -Class One-University One\n -author1@mail.example");
        inputForm.append("\n+TinhTeSMS: Author Two -Class Two-University Two\n -author2@mail.example");
        inputForm.append("\n+Code Server: Author Three -user3 -author3@mail.example");
        inputForm.append("\n+Hostting: Author Four -user4 -author4@mail.example");
        inputForm.append("\n+Loi cam on: user5(code DecaptchaViettel), user6(hostting), user7 va user8(code J2ME)...");
        inputForm.append("\nChuc cac ban vui ve.");
        add(inputForm, update);
        add(inputForm, BackMenu);
        add(inputForm, help);
    }

    public void getgsms(String server, String data) {
        // Hands the server URL, the query string and this MIDlet to a new FetcherGSMS and starts
        // it; the caller shows a Result screen meanwhile.
        final FetcherGSMS fetcher = new FetcherGSMS(server, data, this);
        fetcher.start();
    }

    public final void itemStateChanged(Item item) {
        if (bl(
                Now, "sms")) {
            // Typing updates the counter only when the counter flag is "1"; programmatic changes
            // do not reach this method, so commandAction calls it itself after them.
            if (item == acode && bl(wc, "1")) {
                updateCount();
            } else if (item == smsType) {
                // Toggling paid recomputes the limit and removes the signature length again for
                // automatic modes; with service 7, free, and a 10-character signature, max becomes
                // 150. setMaxSize then shrinks the field, truncating any longer text.
                if (smsType.isSelected(0)) {
                    money = "1";
                    setmax();
                } else {
                    money = "0";
                    setmax();
                }
                if (bl(sig, "0") | bl(sig, "1")) {
                    max = max - sign.length();
                }
                updateCount();
                acode.setMaxSize(max);
            } else if (item == sigt) {

                // Manual mode offers the insert command instead of reserving room automatically;
                // the other two modes drop it and shorten the limit by the signature length.
                if (sigt.isSelected(0)) {
                    sig = "0";
                    inputForm.removeCommand(insertCmd);
                } else if (sigt.isSelected(1)) {
                    sig = "1";
                    inputForm.removeCommand(insertCmd);
                } else {
                    sig = "2";
                    inputForm.addCommand(insertCmd);
                }
                setmax();
                if (bl(sig, "0") | bl(sig, "1")) {
                    max = max - sign.length();
                }
                updateCount();
                acode.setMaxSize(max);
            }
        } else if (bl(Now, "csv")) {
            // Saves the chosen server at once and returns to the compose form; Now must switch
            // back to "sms" for the compose listeners to work again.
            if (item == serverChoice) {
                luu.put("Server", serverChoice.getString(selectedIndex(serverChoice, null)));
                server = serverChoice.getString(selectedIndex(serverChoice, null));
            }
            savePreferences(luu);
            Now = "sms";
            display.setCurrent(inputForm);
        }
    }

    public void commandAction(final Command command, final Displayable displayable) {
        String content;
        if (command == exitCmd) {
            destroyApp(true);
        } else if (command == advancedCmd) {
            advancedOption();
        } else if (command == BackMenu) {
            mainMenu();
        } else if (command == aboutCmd) {
            about();
        } else if (command == paid) {
            // Toggles the paid checkbox in code and then calls itemStateChanged, because setting
            // the selection programmatically does not notify the listener.
            if (bl(money, "0")) {
                selectItem(smsType, 0);
                money = "1";
            } else {
                smsType.setSelectedIndex(0, false);
                money = "0";
            }
            itemStateChanged(smsType);
        } else if (command == AddCmd) {
            add();
            Now = "add";
        } else if (command == editCmd) {
            edit();
            Now = "edit";
        } else if (command == optCmd) {
            Now = "option";
            option();
        } else if (command == serverCmd) {
            Now = "csv";
            option();
        } else if (command == clearCmd) {
            clearField();
            // Clearing and inserting change the text in code, so the counter is refreshed by hand.
            itemStateChanged(acode);
        } else if (command == insertCmd) {
            insertsign();
            itemStateChanged(acode);
        } else if (command == lastSmsCmd) {
            lastsms();
        } else if (command == useLastCmd) {
            // The saved draft is cut to the current limit before it is placed in the field.
            if (lsms.length() > max) {
                lsms = lsms.substring(0, max);
            }
            acode.setString(lsms);
            itemStateChanged(acode);
            display.setCurrent(inputForm);
            Now = "sms";
        } else if (command == signCmd) {
            editsign();
        } else if (command == deleteCmd) {
            save_change(1);
        } else if (command == backCmd) {
            // Drafts longer than 20 characters are kept when leaving the compose form.
            if (bl(ms, "1") && bl(Now, "sms") && acode.getString().length() > 20) {
                savesms();
            }
            back();
        } else if (command == stopCmd) {
            display.setCurrent(inputForm);
            Now = "sms";
        } else if (command == sendCaptchaCmd) {
            // The captcha answer is added to the query string of the previous request held in
            // data, so this only works right after a send or check built data.
            scaptcha = captcha.getString();
            captcha.setString("");
            // Without a usable cookie no request is made, but the Sending screen is still shown.
            if (bl(cookie, null) || (bl(cookie, "null")) || bl(cookie, "0")) {
            } else {
                getgsms(server, data + "&captcha=" + _urlencode.encode(scaptcha) + "&cookies=" + cookie);
            }
            if (bl(ntv, "1")) {
                Result("Sending...", "Sending Captcha...", 0);
            } else {
                Result("\u00d0ang g\u01b0\u0309i...", "\u00d0ang g\u01b0\u0309i Captcha...", 0);
            }
        } else if (command == sendCmd) {
            content = _urlencode.encode(acode.getString());

            // Both recipient and text are required; with an empty recipient the number list opens,
            // and a recipient of 8 or more characters with empty text gives the error alert.
            if (input.size() > 0 && acode.size() > 0) {
                // sig "0" puts the encoded signature before the text and "1" after it; manual mode
                // relies on the user having inserted it.
                if (bl(sig, "0")) {
                    content = _urlencode.encode(sign) + content;
                } else if (bl(sig, "1")) {
                    content = content + _urlencode.encode(sign);
                }
                recp = input.getString();
                // The query string carries command, service number, credentials, recipient and
                // encoded text, and is kept in data so a later captcha can extend it.
                data = "&com=send&service=" + service + "&username=" + _urlencode.encode(TinhTeSMSacc) + "&password=" + _urlencode.encode(TinhTeSMSpass) + "&phone=" + _urlencode.encode(recp) + "&content=" + content;
                if (bl(ms, "1")) {
                    savesms();
                }
                if (bl(um, "1")) {
                    saveNumber(recp);
                }
                if (bl(cookie, null) || (bl(cookie, "null")) || bl(cookie, "0")) {
                } else {
                    getgsms(server, data + "&cookies=" + cookie);
                }
                if (bl(ntv, "1")) {
                    Result("Requesting", "Sending to: " + recp + "...", 0);
                } else {
                    Result("\u00d0ang g\u01b0\u0309i y\u00eau c\u00e2\u0300u...", "\u00d0ang g\u01b0\u0309i \u0111\u00ea\u0301n s\u00f4\u0301: " + recp + "...", 0);
                }
            } else if (input.size() < 8) {
                usedNumbers();
            } else {
                errorMessage("Unknow number or SMS is null");
            }
        } else if (command == checkCmd) {
            // A check uses the same credentials but no recipient or text; the reply handling is
            // not in this class.
            data = "&com=check&service=" + service + "&username=" + _urlencode.encode(TinhTeSMSacc) + "&password=" + _urlencode.encode(TinhTeSMSpass);
            if (bl(cookie, null) || (bl(cookie, "null")) || bl(cookie, "0")) {
            } else {
                getgsms(server, data + "&cookies=" + cookie);
            }
            if (bl(ntv, "1")) {
                Result("Requesting", "Checking account...", 0);
            } else {
                Result("\u00d0ang g\u01b0\u0309i y\u00eau c\u00e2\u0300u...", "\u00d0ang ki\u00ea\u0309m tra t\u00e0i khoa\u0309n...", 0);
            }
        } else if (command == update) {
            // Server list and help requests are sent without a cookie, and Now "import" makes Back
            // return to the about screen.
            data = "&com=update";
            getgsms(server, data);
            if (bl(ntv, "1")) {
                Result("Retrieving..", "Retrieving server list...", 0);
            } else {
                Result("\u00d0ang ta\u0309i..", "\u00d0ang ta\u0309i danh s\u00e1ch server...", 0);
            }
            Now = "import";
        } else if (command == help) {
            data = "&com=help";
            getgsms(server, data);
            if (bl(ntv, "1")) {
                Result("Retrieving..", "Retrieving user guide...", 0);
            } else {
                Result("\u00d0ang ta\u0309i..", "\u00d0ang ta\u0309i h\u01b0\u01a1\u0301ng d\u00e2\u0303n...", 0);
            }
            Now = "import";
        } else if (command == saveCmd) {
            // Save is shared by the add, edit and both option screens and is routed by Now.
            if (bl(Now, "add")) {
                save_add();
            } else if (bl(Now, "edit")) {
                save_change(0);
            } else {
                saveOption();
            }
        } else if (command == saveSignCmd) {
            save_sign();
        } else if (command == numbersCmd) {
            usedNumbers();
        } else if (bl(Now, "p")) {
            input.setString(usn.getString(selectedIndex(
                    null, usn)));
            display.setCurrent(inputForm);
            Now = "sms";
        } else if (bl(Now, "sv")) {
            useacc();
        } else if (bl(Now, "Main")) {
            int c = selectedIndex(null, menu);
            menuIndex = c;
            // The last-account row opens the compose form directly with that account; service rows
            // open the account list of their service.
            if (bl(menu.getString(c), lastacc + "[" + rmt + "]")) {
                loadlast();
                sms();
            }
            if (bl(menu.getString(c), d7)) {
                openService(7, 1);
            }
            if (bl(menu.getString(c), d1)) {
                openService(1, 1);
            }
            if (bl(menu.getString(c), d2)) {
                openService(2, 1);
            }
            if (bl(menu.getString(c), d3)) {
                openService(3, 1);
            }
            if (bl(menu.getString(c), d4)) {
                openService(4, 1);
            }
            if (bl(menu.getString(c), d5)) {
                openService(5, 1);
            }
            if (bl(menu.getString(c), d6)) {
                openService(6, 1);
            }
            if (bl(menu.getString(c), d8)) {
                openService(8, 1);
            }
        }
    }

    public void errorMessage(String message) {
        vibrate(dr);
        // The alert closes after 2000 ms, and the display then returns to the screen that was
        // current before it.
        Alert a = new Alert("Error", message, null, AlertType.ERROR);
        a.setTimeout(2000);
        display.setCurrent(a);
    }
}
