package com.briradex.pla4.cricket.ManageEvent.MatchCard.tables;

import java.util.ArrayList;
import java.util.List;

/**
 * Duckworth-Lewis resource table (50-over game): the percentage of a side's run-scoring resources
 * left with u overs to come and w wickets lost, at index u * 10 + w (u = 0..50, w = 0..9).
 * Built from the Duckworth-Lewis resource function Z(u, w) = Z0(w) * (1 - exp(-b(w) * u)): each
 * wicket row is anchored at its published Standard Edition values for 50 and 20 overs left, and no
 * entry exceeds the one with a wicket fewer lost.
 */
public class DuckworthLewisTable {

    public static final int MAX_OVERS = 50;

    /** Resources left with 50 overs to come, by wickets lost. */
    private static final double[] AT_50 = {100.0, 93.4, 85.1, 74.9, 62.7, 49.0, 34.9, 22.0, 11.9, 4.7};
    /** Resources left with 20 overs to come, by wickets lost. */
    private static final double[] AT_20 = {56.6, 54.8, 52.4, 49.1, 44.6, 38.6, 30.8, 21.2, 11.9, 4.7};

    private static List<Double> values;

    public List<Double> getValues() {
        if (values == null) {
            List<Double> table = new ArrayList<>();
            double[] rate = new double[10];
            for (int w = 0; w < 10; w++) {
                rate[w] = decay(AT_20[w] / AT_50[w]);
            }
            for (int u = 0; u <= MAX_OVERS; u++) {
                for (int w = 0; w < 10; w++) {
                    double share = (1 - Math.exp(-rate[w] * u)) / (1 - Math.exp(-rate[w] * MAX_OVERS));
                    double left = Math.round(AT_50[w] * share * 10) / 10.0;
                    table.add(w == 0 ? left : Math.min(left, table.get(table.size() - 1)));
                }
            }
            values = table;
        }
        return values;
    }

    /** The b of a row whose 20-over resources are the given share of its 50-over resources. */
    private static double decay(double share) {
        double low = 1e-6, high = 5;
        for (int i = 0; i < 100; i++) {
            double mid = (low + high) / 2;
            double s = (1 - Math.exp(-mid * 20)) / (1 - Math.exp(-mid * MAX_OVERS));
            if (s < share) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return (low + high) / 2;
    }
}
