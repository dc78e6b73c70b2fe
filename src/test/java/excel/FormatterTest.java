/*
 * Runs the shared date-time and decimal formatters from four threads at once, each with its own
 * input, to show that no thread gets another thread's result.
 */
package excel;

import static org.junit.Assert.assertEquals;

import excel.resolve.resolver.Formatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * The formatters that every read shares.
 */
public class FormatterTest {

    /**
     * Threads that format and parse at once each get their own right answer.
     */
    @Test
    public void formattersServeThreadsAtOnce() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<?>> results = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            int n = t;
            results.add(pool.submit(() -> {
                // Each thread builds a distinct time string from n, so a result mixed up with
                // another thread's input fails the comparison.
                String time = "2024-03-0" + (n + 1) + " 1" + n + ":0" + n + ":00";
                for (int i = 0; i < 2000; i++) {
                    assertEquals(time, Formatter.getDefDateTimeF().format(Formatter.getNvlDateTimeF(null).parse(time)));
                    // For n = 0 the number is 11234.5, which the "#,##0.00" pattern renders as
                    // "11,234.50".
                    assertEquals((n + 1) + "1,234.50", Formatter.getNvlDecmF(Formatter.getNumberFormat("#,##0.00")).format((n + 1) * 10000 + 1234.5));
                }
                return null;
            }));
        }
        for (Future<?> result : results) {
            // get rethrows any assertion failure from a worker as an ExecutionException, which
            // fails the test.
            result.get();
        }
        pool.shutdown();
    }
}
