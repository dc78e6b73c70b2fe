/*
 * Static entry points that write workbooks through XlsxWriter, either as templates via writeTemp
 * or filled via a WriteListener, configured by annotated classes, CusRwProperty objects or plain
 * sheet names. Each private write method creates one XlsxWriter and one Workbook. For each
 * configuration it calls initContent and then writeTemp or write on that same workbook, and writes
 * the workbook to the stream only after the loop. Path and File overloads open a FileOutputStream
 * and close it afterwards; the OutputStream overloads do not close the stream they are given.
 */
package excel.common;

import excel.resolve.custome.CusRwProperty;
import excel.resolve.property.AnnotationProperty;
import excel.resolve.property.CustomizeProperty;
import excel.resolve.resolver.AnnotationProResolver;
import excel.resolve.resolver.CustomizeResolver;
import excel.write.XlsxWriter;
import excel.write.listener.WriteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel写入的顶层类
 * util
 */
public class ExcelWriter {

    /**
     * 写入 模板流
     */
    private static void write2Stream(OutputStream os, Class... proClass) throws IOException {

        // The writer is shared across the loop, so initContent must run before writeTemp on each
        // pass.
        XlsxWriter xlsxWriter = new XlsxWriter();

        // try-with-resources closes the workbook after writing, or when building any sheet throws;
        // in that case nothing reaches os.
        try (Workbook workbook = xlsxWriter.createWb()) {
            for (Class cls : proClass) {
                // Resolving each class's annotations gives the configuration for this pass.
                AnnotationProperty annotationProperty = AnnotationProResolver.getPro(cls);
                xlsxWriter.initContent(annotationProperty);
                xlsxWriter.writeTemp(workbook);
            }

            // Written once, after every class has been processed; os is not closed here.
            workbook.write(os);
        }
    }


    /**
     * 根据注解信息写入template(String fileName)
     */
    public static void writeTempByClass(String fileName, Class... proClass) throws IOException {
        // The path is wrapped, and the File overload does the null check and the opening.
        File file = new File(fileName);
        writeTempByClass(file, proClass);
    }

    /**
     * 根据注解信息写入template(File file)
     */
    public static void writeTempByClass(File file, Class... proClass) throws IOException {
        // Checked before the file is opened, so a null array does not truncate an existing file.
        if (proClass == null) {
            throw new IllegalArgumentException("配置信息不可为空");
        }
        // Opening creates or truncates the file; if building the workbook throws, the file is left
        // empty.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            write2Stream(fileOutputStream, proClass);
        }
    }

    /**
     * 根据注解信息写入template(OutputStream os)
     */
    public static void writeTempByClass(OutputStream os, Class... proClass) throws IOException {
        // Same check as the File overload; an empty array still writes the workbook returned by
        // createWb.
        if (proClass == null) {
            throw new IllegalArgumentException("配置信息不可为空");
        }
        write2Stream(os, proClass);
    }


    /**
     * 写入 流
     */
    private static void write2Stream(OutputStream os, WriteListener writeListener, Class... proClass) throws IOException {

        // Same structure as the template writer, but write fills each sheet through writeListener
        // instead of writeTemp.
        XlsxWriter xlsxWriter = new XlsxWriter();

        try (Workbook workbook = xlsxWriter.createWb()) {
            for (Class cls : proClass) {
                AnnotationProperty annotationProperty = AnnotationProResolver.getPro(cls);
                xlsxWriter.initContent(annotationProperty);

                // The same writeListener is passed for every class, so one listener serves all
                // sheets of the workbook.
                xlsxWriter.write(workbook, writeListener);
            }

            workbook.write(os);
        }
    }

    /**
     * 根据注解信息写入(String fileName)
     */
    public static void writeByClass(String fileName, WriteListener writeListener, Class... proClass) throws IOException {
        File file = new File(fileName);
        writeByClass(file, writeListener, proClass);
    }

    /**
     * 根据注解信息写入(File file)
     */
    public static void writeByClass(File file, WriteListener writeListener, Class... proClass) throws IOException {
        // The output file is opened before any class is resolved.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            write2Stream(fileOutputStream, writeListener, proClass);
        }
    }

    /**
     * 根据注解信息写入(OutputStream os)
     */
    public static void writeByClass(OutputStream os, WriteListener writeListener, Class... proClass) throws IOException {
        write2Stream(os, writeListener, proClass);
    }

    /**
     * 写入 模板流
     */
    private static void write2StreamByRw(OutputStream os, CusRwProperty... rwProperties) throws IOException {

        // Template writer for CusRwProperty configurations; CustomizeResolver turns each one into
        // a CustomizeProperty for initContent.
        XlsxWriter xlsxWriter = new XlsxWriter();

        try (Workbook workbook = xlsxWriter.createWb()) {
            for (CusRwProperty pro : rwProperties) {
                CustomizeProperty customizeProperty = CustomizeResolver.getPro(pro);
                xlsxWriter.initContent(customizeProperty);
                xlsxWriter.writeTemp(workbook);
            }
            // The workbook is written only after every configuration succeeds.
            workbook.write(os);
        }
    }


    /**
     * 根据自定义配置写入template(String fileName)
     */
    public static void writeTempByRwPro(String fileName, CusRwProperty... pros) throws IOException {
        File file = new File(fileName);
        writeTempByRwPro(file, pros);
    }

    /**
     * 根据自定义配置写入template(File file)
     */
    public static void writeTempByRwPro(File file, CusRwProperty... pros) throws IOException {
        if (pros == null) {
            throw new IllegalArgumentException("配置信息不可为空");
        }
        // Opened only after the null check, so a null array leaves an existing file untouched.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            write2StreamByRw(fileOutputStream, pros);
        }
    }

    /**
     * 根据自定义配置写入template(OutputStream os)
     */
    public static void writeTempByRwPro(OutputStream os, CusRwProperty... pros) throws IOException {
        if (pros == null) {
            throw new IllegalArgumentException("配置信息不可为空");
        }
        write2StreamByRw(os, pros);
    }

    /**
     * 写入流
     */
    private static void write2StreamByRw(OutputStream os, WriteListener writeListener, CusRwProperty... pros) throws IOException {

        // Mirrors write2Stream with a listener, with configurations resolved by CustomizeResolver
        // instead of annotations.
        XlsxWriter xlsxWriter = new XlsxWriter();

        try (Workbook workbook = xlsxWriter.createWb()) {
            for (CusRwProperty pro : pros) {
                CustomizeProperty customizeProperty = CustomizeResolver.getPro(pro);

                xlsxWriter.initContent(customizeProperty);
                // One listener is shared by every configuration in the array.
                xlsxWriter.write(workbook, writeListener);
            }

            workbook.write(os);
        }
    }

    /**
     * 根据自定义配置写入(String fileName)
     */
    public static void writeByRwPro(String fileName, WriteListener writeListener, CusRwProperty... pros) throws IOException {
        File file = new File(fileName);
        writeByRwPro(file, writeListener, pros);
    }

    /**
     * 根据自定义配置写入(File file)
     */
    public static void writeByRwPro(File file, WriteListener writeListener, CusRwProperty... pros) throws IOException {
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            write2StreamByRw(fileOutputStream, writeListener, pros);
        }
    }

    /**
     * 根据自定义配置写入(OutputStream os)
     */
    public static void writeByRwPro(OutputStream os, WriteListener writeListener, CusRwProperty... pros) throws IOException {
        write2StreamByRw(os, writeListener, pros);
    }


    /**
     * 按sheetName写入简单数据
     */
    private static void writeListDataSimple(OutputStream outputStream, WriteListener writeListener, String... sheetName) throws IOException {
        // Sheet-name path: initContent takes the bare name with no resolved property, and write
        // fills that sheet through the listener.
        XlsxWriter xlsxWriter = new XlsxWriter();

        try (Workbook workbook = xlsxWriter.createWb()) {
            // Each name in the array, in order and as given, starts its own pass on the shared
            // writer.
            for (String sn : sheetName) {
                xlsxWriter.initContent(sn);
                xlsxWriter.write(workbook, writeListener);
            }

            // Written after all names are processed; outputStream is left open.
            workbook.write(outputStream);
        }
    }

    /**
     * 根据简单配置写入(String fileName)
     */
    public static void writeBySimple(String fileName, WriteListener writeListener, String... sheetName) throws IOException {
        // Opens the file itself rather than delegating to the File overload; closing works the
        // same way.
        File file = new File(fileName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            writeListDataSimple(fileOutputStream, writeListener, sheetName);
        }
    }

    /**
     * 根据简单配置写入(File file)
     */
    public static void writeBySimple(File file, WriteListener writeListener, String... sheetName) throws IOException {
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            writeListDataSimple(fileOutputStream, writeListener, sheetName);
        }
    }

    /**
     * 根据简单配置写入(OutputStream os)
     */
    public static void writeBySimple(OutputStream os, WriteListener writeListener, String... sheetName) throws IOException {
        // The caller's stream is passed straight through and is not closed here.
        writeListDataSimple(os, writeListener, sheetName);
    }


}
