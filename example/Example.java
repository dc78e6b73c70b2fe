/*
 * Writes three Fruit rows to the .xlsx named by the only argument, then reads them back into Fruit
 * objects and prints each one. The writer pulls rows through a callback, and the reader maps each
 * row back by the @CellProperty titles and indices of the same class.
 */
package example;

import excel.annotation.common.CellProperty;
import excel.annotation.common.SheetProperty;
import excel.annotation.format.DateFormat;
import excel.common.ExcelReader;
import excel.common.ExcelWriter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Writes a small .xlsx from an annotated class and reads it back, printing each row.
 * The output path is the first argument.
 */
public class Example {

    @SheetProperty(sheetName = "Fruit")
    public static class Fruit {
        @CellProperty(value = "Name", index = 0)
        private String name;
        @CellProperty(value = "Count", index = 1)
        private Integer count;
        @CellProperty(value = "Price", index = 2)
        private BigDecimal price;
        @CellProperty(value = "Picked", index = 3)
        @DateFormat("yyyy-MM-dd")
        private Date picked;

        /**
         * The public no-argument constructor lets the reader create each row's object before
         * filling its fields; BadConfigTest shows that a class without one stops the read.
         */
        public Fruit() {
        }

        /**
         * The price is passed as text so BigDecimal keeps its exact scale ("0.5" stays 0.5), and
         * day picks the day of month for the Picked date.
         */
        Fruit(String name, Integer count, String price, int day) {
            this.name = name;
            this.count = count;
            this.price = new BigDecimal(price);
            this.picked = new GregorianCalendar(2024, Calendar.MAY, day).getTime();
        }

        @Override
        public String toString() {
            return name + ", count " + count + ", price " + price + ", picked " + picked;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: Example <output.xlsx>");
            // Exit status 2 marks wrong usage; without the exit, args[0] below would throw.
            System.exit(2);
        }
        // The pear's null count gives the sheet a row with an empty Count cell.
        List<Fruit> fruits = Arrays.asList(
                new Fruit("apple", 3, "1.25", 2),
                new Fruit("pear", null, "0.5", 9),
                new Fruit("plum", 12, "2.75", 30));
        // one batch of rows, then null to end the sheet
        ExcelWriter.writeByClass(args[0], content -> content.getWritedSize() == 0 ? fruits : null, Fruit.class);
        System.out.println("wrote " + fruits.size() + " rows to " + args[0]);

        // The map holds one entry per class, and each element of this raw List is a Fruit, so
        // printing it uses Fruit.toString.
        List rows = ExcelReader.readAllByClass(args[0], Fruit.class).get(Fruit.class);
        System.out.println("read " + rows.size() + " rows back:");
        for (Object row : rows) {
            System.out.println("  " + row);
        }
    }
}
