package com.brirevio.dataeyesdk;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Bytes of one uid per minute, hour, day and month, in rings indexed by the wall-clock minute of
 * the hour, hour of the day, day of the month (from 0) and month of the year. Type 1 is Wi-Fi,
 * 2 mobile. Each slot remembers which period it holds, so a slot from an earlier round reads as 0.
 */
class UsageSeries {

    /**
     * Ring lengths: minutes of an hour, hours of a day, days of a month, months of a year.
     */
    private static final int[] LENGTH = {60, 24, 31, 12};

    /**
     * Type index 0 is never allocated; add and series take only 1 or 2.
     */
    private final long[][][] bytes = new long[4][3][];
    private final long[][] period = new long[4][];

    UsageSeries() {
        for (int unit = 0; unit < 4; unit++) {
            period[unit] = new long[LENGTH[unit]];
            for (int type = 1; type <= 2; type++) {
                bytes[unit][type] = new long[LENGTH[unit]];
            }
        }
    }

    boolean isAvailable() {
        return true;
    }

    /** The slot of each unit for that time, and the number of the period it falls in. */
    private static int[] slots(Calendar c) {
        return new int[]{c.get(Calendar.MINUTE), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.DAY_OF_MONTH) - 1, c.get(Calendar.MONTH)};
    }

    private static long[] periods(Calendar c) {
        // Counted in local time so a period number turns over exactly when its slot does. Example:
        // local 3,660,000 ms gives minute 61 and hour 1. Months are year*12+month, so year 5,
        // month 2 gives 62.
        long local = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        return new long[]{local / 60000L, local / 3600000L, local / 86400000L,
                c.get(Calendar.YEAR) * 12L + c.get(Calendar.MONTH)};
    }

    synchronized void add(int type, long count, long time) {
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(time);
        int[] slot = slots(c);
        long[] number = periods(c);
        for (int unit = 0; unit < 4; unit++) {
            // The slot still holds an earlier period: both types are cleared before adding, so a
            // wrapped ring does not add onto old counts.
            if (period[unit][slot[unit]] != number[unit]) {
                period[unit][slot[unit]] = number[unit];
                bytes[unit][1][slot[unit]] = 0;
                bytes[unit][2][slot[unit]] = 0;
            }
            bytes[unit][type][slot[unit]] += count;
        }
    }

    private synchronized long[] series(int unit, int type) {
        long now = periods(new GregorianCalendar())[unit];
        long[] result = new long[LENGTH[unit]];
        for (int i = 0; i < result.length; i++) {
            // A slot counts only if its period is within the last ring length. Example: a minute
            // slot written 60 or more minutes ago reads 0.
            if (now - period[unit][i] < LENGTH[unit]) result[i] = bytes[unit][type][i];
        }
        return result;
    }

    int[] getMinuteSeries(int type) {
        long[] series = series(0, type);
        int[] result = new int[series.length];
        for (int i = 0; i < series.length; i++) result[i] = (int) series[i];
        return result;
    }

    long[] getHourSeries(int type) {
        return series(1, type);
    }

    long[] getDaySeries(int type) {
        return series(2, type);
    }

    long[] getMonthSeries(int type) {
        return series(3, type);
    }
}
