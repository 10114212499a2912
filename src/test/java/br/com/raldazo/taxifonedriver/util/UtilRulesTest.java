package br.com.raldazo.taxifonedriver.util;

import android.location.Location;

import br.com.raldazo.taxifonedriver.message.LoginResponseMessage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The util rules the jobs rest on: number and money formats, dates, null handling and the JSON
 * kept in Preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void moneyAndNumbersArePtBrAndReadBack() throws Exception {
        assertEquals("R$ 1234,50", String.format(LocaleUtil.getCurrent(), "R$ %.2f", 1234.5));
        // JobActivity fills a price field with "%.2f" and reads it back by swapping "," for ".".
        String typed = String.format(LocaleUtil.getCurrent(null), "%.2f", 31.5).replaceAll(",", "\\.");
        assertEquals(31.5, DoubleUtil.toDouble(typed, 0.0), 0);
        assertEquals(0.0, DoubleUtil.toDouble("12,34x", 0.0), 0);
        assertNull(DoubleUtil.toDouble("", null));
        assertEquals(2.5, DoubleUtil.toDouble(2.5f, 0d), 0);
        // Km fields are parsed with NumberFormat: "." groups thousands, "," is the decimal mark.
        assertEquals(1250, NumberFormat.getInstance(LocaleUtil.getCurrent(null)).parse("1.250").intValue());
        assertEquals(12.5, NumberFormat.getInstance(LocaleUtil.getCurrent(null)).parse("12,5").doubleValue(), 0);
        assertEquals(Integer.valueOf(-1), IntegerUtil.toInteger("10s", -1));
        assertNull(LongUtil.toLong(null, null));
    }

    @Test
    public void datesAndIntervals() throws Exception {
        Date feb = new SimpleDateFormat("MM / yy").parse("02 / 24");
        assertEquals("2024-02-29 23:59:59.999",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(DateUtil.lastMomentOfMonth(feb)));
        assertEquals(Long.valueOf(1700000000L), DateUtil.toUnixTimestamp(new Date(1700000000999L)));
        assertEquals("01:02:03", IntervalUtil.formatMillis(3_723_000));
        assertEquals("25:00:00", DateUtil.formatDuration(new Date(25 * 3_600_000L)));
        assertEquals("00:00:00", IntervalUtil.formatMillis(-5));

        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateFormatAdapter()).create();
        Date date = new Date(1700000000123L);
        assertEquals(date, gson.fromJson(gson.toJson(date), Date.class));
        assertNull(gson.fromJson("null", Date.class));
    }

    @Test
    public void nullAndEmptyHandling() {
        assertEquals("", StringUtil.valueOrElse("", "x"));
        assertEquals("x", StringUtil.notEmptyOrElse("", "x"));
        assertTrue(StringUtil.equalsIgnoreCaseAndAccents("SÃO PAULO", "sao paulo"));
        assertFalse(StringUtil.equalsIgnoreCaseAndAccents(null, "sao paulo"));
        assertEquals("a+b%26c", StringUtil.urlEncode("a b&c"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", StringUtil.toSHA1("abc"));
        assertEquals(0.0, LangUtil.valueOrElse((Double) null, 0.0), 0);
        // A missing label falls back to the text of the string resource, not to its id.
        assertEquals("OK", LangUtil.valueOrElse((String) null, android.R.string.ok));
        assertTrue(LangUtil.isNullOrEmpty((java.util.List<?>) null));
        assertEquals("IllegalStateException: x", LangUtil.createThrowableSummary(new IllegalStateException("x")));
    }

    @Test
    public void locationJsonRoundTrip() {
        Location location = new Location("fused");
        location.setLatitude(-23.55);
        location.setLongitude(-46.63);
        location.setAccuracy(7.5f);
        location.setTime(1700000000000L);
        Gson out = new GsonBuilder().registerTypeAdapter(Location.class, new LocationJsonSerializer()).create();
        Gson in = new GsonBuilder().registerTypeAdapter(Location.class, new LocationJsonDeserializer()).create();

        Location back = in.fromJson(out.toJson(location), Location.class);
        assertEquals("fused", back.getProvider());
        assertEquals(-23.55, back.getLatitude(), 0);
        assertEquals(7.5f, back.getAccuracy(), 0);
        assertFalse(back.hasSpeed());
        assertEquals(1700000000000L, back.getTime());
        assertNull(in.fromJson("null", Location.class));
    }

    @Test
    public void replyFlagDecidesSuccess() {
        Gson gson = new Gson();
        LoginResponseMessage.LoginResponseMessageBody ok = gson.fromJson(
                "{\"response\":\"SUCCESS\",\"responseStatus\":\"LIVRE\",\"qru\":\"7\"}",
                LoginResponseMessage.LoginResponseMessageBody.class);
        assertTrue(ok.isSuccess());
        assertEquals("LIVRE", ok.getResponseStatus());
        LoginResponseMessage.LoginResponseMessageBody fail = gson.fromJson(
                "{\"response\":\"FAIL\",\"responseError\":\"Senha inválida\"}",
                LoginResponseMessage.LoginResponseMessageBody.class);
        assertFalse(fail.isSuccess());
        assertEquals("Senha inválida", fail.getResponseError());
        assertFalse(gson.fromJson("{}", LoginResponseMessage.LoginResponseMessageBody.class).isSuccess());
    }
}
