/*
 * Static entry points that read a spreadsheet in one of three configuration styles: annotated
 * classes, CusRwProperty objects, or plain sheet names. Each readBy method turns its source into a
 * File or an in-memory byte copy, builds a Reader through a private factory, and then calls
 * process on that same source. The factory checks its arguments, gets a reader from
 * ExCommonUtil.choiceExcelReader, initialises and attaches the listener, and hands over a map from
 * sheet name to what that sheet is read with. The readAll methods wrap this with a default
 * listener and return the data it gathered.
 */
package excel.common;

import excel.consts.excel.ExConst;
import excel.read.Reader;
import excel.read.listener.DataLineListener;
import excel.read.listener.DefClsLineListener;
import excel.read.listener.DefListLineListener;
import excel.read.listener.DefProLineListener;
import excel.resolve.custome.CusRwProperty;
import excel.resolve.property.Property;
import excel.resolve.resolver.AnnotationProResolver;
import excel.resolve.resolver.CustomizeResolver;
import excel.util.ExCommonUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.util.IOUtils;

/**
 * Excel读取的顶层类
 * util
 */
public class ExcelReader {

    //-------------------------ALL----------------------------

    /**
     * 传入需要转换的Excel的路径以及对应的所有类，返回map<类,list<对应类>>
     */
    public static Map<Class, List> readAllByClass(String fileName, Class... cls) throws Exception {
        // getData() is read only after readByClass returns, so the result holds whatever the
        // listener gathered during the read.
        DefClsLineListener defClsLineListener = new DefClsLineListener();
        // init() runs here and again inside getReaderByClass before the listener is attached to
        // the reader.
        defClsLineListener.init();
        // The path is wrapped without an existence check; any problem with it surfaces from the
        // later calls.
        File file = new File(fileName);
        readByClass(file, defClsLineListener, cls);
        return defClsLineListener.getData();
    }


    /**
     * 传入需要转换的Excel的FILE以及sheetName对应的所有类，返回map<类,list<对应类>>
     */
    public static Map<Class, List> readAllByClass(File file, Class... cls) throws Exception {
        DefClsLineListener defClsLineListener = new DefClsLineListener();
        defClsLineListener.init();
        // Same flow as the path overload, minus the File construction.
        readByClass(file, defClsLineListener, cls);
        return defClsLineListener.getData();
    }


    /**
     * 传入需要转换的InputStream以及sheetName对应的所有类，返回map<类,list<对应类>>
     */
    public static Map<Class, List> readAllByClass(InputStream inputStream, Class... cls) throws Exception {
        DefClsLineListener defClsLineListener = new DefClsLineListener();
        defClsLineListener.init();
        // The stream overload of readByClass reads the whole stream into memory before any reader
        // is built.
        readByClass(inputStream, defClsLineListener, cls);
        return defClsLineListener.getData();
    }


    /**
     * 传入需要转换的Excel的路径以及对应的所有类，内部进行每一行的转换
     */
    public static void readByClass(String fileName, DataLineListener listener, Class... cls) throws Exception {

        // The path is wrapped without checks and handed to the File overload.
        File file = new File(fileName);
        readByClass(file, listener, cls);
    }


    /**
     * 传入需要转换的Excel的File以及对应的所有类，内部进行每一行的转换
     */
    public static void readByClass(File file, DataLineListener listener, Class... cls) throws Exception {

        // Passing null for the stream leaves the File as the only source given to reader
        // selection.
        Reader reader = getReaderByClass(file, null, listener, cls);
        // The File that processing reads is the same one the reader was chosen for.
        reader.process(file);
    }

    /**
     * 传入需要转换的Excel的InputStream以及对应的所有类，内部进行每一行的转换
     */
    public static void readByClass(InputStream inputStream, DataLineListener listener, Class... cls) throws Exception {

        // Only the stream is given, so the reader type is chosen without a File. Choosing reads
        // the content, so the stream is read once and each step gets its own copy.
        byte[] bytes = IOUtils.toByteArray(inputStream);
        Reader reader = getReaderByClass(null, new ByteArrayInputStream(bytes), listener, cls);
        reader.process(new ByteArrayInputStream(bytes));
    }

    /**
     * 生成reader
     */
    private static Reader getReaderByClass(File file, InputStream inputStream,DataLineListener lineListener, Class... cls) throws Exception {
        // Checked before any reader is created. Only a null array is rejected; an empty array
        // passes and gives an empty sheet map.
        if (lineListener == null) {
            throw new IllegalArgumentException("DataLineListener 不可为空！");
        }

        if (cls == null) {
            throw new IllegalArgumentException("Class 不可为空！");
        }
        // From every caller in this class, one of file and inputStream is a literal null.
        Reader reader = ExCommonUtil.choiceExcelReader(file,inputStream);
        // init() is called on every listener here, whether caller-supplied or default, before it
        // is attached, so any state it sets up exists before process is called.
        lineListener.init();
        reader.setDataLineListener(lineListener);
        //获取所有待读取信息
        Map<String, Object> sheetNameMap = new HashMap<>();
        // Keys are the sheet names from each class's resolved Property. If two classes name the
        // same sheet, HashMap.put keeps the later one: classes (A, B) both on "Sheet1" leave only
        // B's Property.
        for (Class c : cls) {
            Property pro = AnnotationProResolver.getPro(c);
            sheetNameMap.put(pro.getSheetName(), pro);
        }
        // The map is set on the reader before the caller runs process.
        reader.setSheetNameMap(sheetNameMap);
        return reader;
    }

    //------------------ByCustomizeProperty(Rw)---------------------------------

    /**
     * 传入需要转换的Excel的路径以及自定义配置信息，返回map<Object,list<Object>>
     */
    public static Map<Object, List> readAllByRwPro(String fileName, CusRwProperty... rwProperties) throws Exception {
        // Default listener for the customised-configuration path; its result map is keyed by
        // Object rather than Class.
        DefProLineListener defProLineListener = new DefProLineListener();
        defProLineListener.init();
        File file = new File(fileName);
        readByRwPro(file, defProLineListener, rwProperties);
        return defProLineListener.getData();
    }


    /**
     * 传入需要转换的Excel的File以及自定义配置信息，返回map<Object,list<Object>>
     */
    public static Map<Object, List> readAllByRwPro(File file, CusRwProperty... rwProperties) throws Exception {
        DefProLineListener defProLineListener = new DefProLineListener();
        defProLineListener.init();

        // The listener was already initialised above; getReadRw initialises it once more before
        // attaching it.
        readByRwPro(file, defProLineListener, rwProperties);
        return defProLineListener.getData();
    }


    /**
     * 传入需要转换的Excel的InputStream以及自定义配置，返回map<Object,list<Object>>
     */
    public static Map<Object, List> readAllByRwPro(InputStream inputStream, CusRwProperty... rwProperties) throws Exception {
        DefProLineListener defProLineListener = new DefProLineListener();
        defProLineListener.init();

        // The stream overload buffers the whole stream as bytes before reading.
        readByRwPro(inputStream, defProLineListener, rwProperties);
        return defProLineListener.getData();
    }


    /**
     * 传入需要转换的Excel的路径以及自定义配置信息，内部进行每一行的转换
     */
    public static void readByRwPro(String fileName, DataLineListener listener, CusRwProperty... rwProperties) throws Exception {

        // Builds and runs the reader directly instead of calling the File overload; the steps
        // match it.
        File file = new File(fileName);
        Reader reader = getReadRw(file, null, listener, rwProperties);
        reader.process(file);
    }


    /**
     * 传入需要转换的Excel的File以及自定义配置信息，内部进行每一行的转换
     */
    public static void readByRwPro(File file, DataLineListener listener, CusRwProperty... rwProperties) throws Exception {
        Reader reader = getReadRw(file, null, listener, rwProperties);
        reader.process(file);
    }

    /**
     * 传入需要转换的Excel的InputStream以及自定义配置信息，内部进行每一行的转换
     */
    public static void readByRwPro(InputStream inputStream, DataLineListener listener, CusRwProperty... rwProperties) throws Exception {

        // As in readByClass(InputStream, ...), one byte array serves both reader selection and
        // processing, so the whole stream is held in memory.
        byte[] bytes = IOUtils.toByteArray(inputStream);
        Reader reader = getReadRw(null, new ByteArrayInputStream(bytes), listener, rwProperties);
        reader.process(new ByteArrayInputStream(bytes));
    }

    /**
     * Factory for the CusRwProperty path. Its checks and order mirror getReaderByClass, with
     * CustomizeResolver producing each Property.
     */
    private static Reader getReadRw(File file, InputStream inputStream,DataLineListener lineListener, CusRwProperty... rwProperties) throws Exception {
        if (lineListener == null) {
            throw new IllegalArgumentException("DataLineListener 不可为空！");
        }

        // Only a null array is rejected; an empty array leaves the sheet map empty.
        if (rwProperties == null) {
            throw new IllegalArgumentException("读取配置信息 不可为空！");
        }
        Reader reader = ExCommonUtil.choiceExcelReader(file,inputStream);

        lineListener.init();
        reader.setDataLineListener(lineListener);
        //获取所有待读取信息
        Map<String, Object> sheetNameMap = new HashMap<>();
        // Duplicate sheet names overwrite one another, so the last CusRwProperty for a name wins.
        for (CusRwProperty cusRwProperty : rwProperties) {
            Property pro = CustomizeResolver.getPro(cusRwProperty);
            sheetNameMap.put(pro.getSheetName(), pro);
        }
        reader.setSheetNameMap(sheetNameMap);
        return reader;
    }


    //----------------------Simple-----------------------------
    /**
     * 传入需要转换的Excel的路径以及对应的sheetName，返回map<sheetName,list>
     */
    public static Map<String, List> readAllBySimple(String fileName, String... sheetNames) throws Exception {
        // Default list listener; its String-keyed result is returned after the read completes.
        DefListLineListener defListLineListener = new DefListLineListener();
        defListLineListener.init();
        File file = new File(fileName);
        readBySimple(file, defListLineListener, sheetNames);
        return defListLineListener.getData();
    }


    /**
     * 传入需要转换的Excel的FILE以及对应的sheetName，返回map<sheetName,list>
     */
    public static Map<String, List> readAllBySimple(File file, String... sheetNames) throws Exception {
        DefListLineListener defListLineListener = new DefListLineListener();
        defListLineListener.init();
        readBySimple(file, defListLineListener, sheetNames);
        return defListLineListener.getData();
    }


    /**
     * 传入需要转换的InputStream以及对应的sheetName，返回map<sheetName,list>
     */
    public static Map<String, List> readAllBySimple(InputStream inputStream, String... sheetNames) throws Exception {
        DefListLineListener defListLineListener = new DefListLineListener();
        defListLineListener.init();
        readBySimple(inputStream, defListLineListener, sheetNames);
        return defListLineListener.getData();
    }


    /**
     * 传入需要转换的Excel的路径以及sheetName，内部进行每一行的转换
     */
    public static void readBySimple(String fileName, DataLineListener listener, String... sheetNames) throws Exception {

        // Built and processed here rather than through the File overload; the steps are the same.
        File file = new File(fileName);
        Reader reader = getReaderList(file, null, listener, sheetNames);
        reader.process(file);
    }

    /**
     * 传入需要转换的Excel的File以及sheetName，内部进行每一行的转换
     */
    public static void readBySimple(File file, DataLineListener listener, String... sheetNames) throws Exception {
        Reader reader = getReaderList(file, null, listener, sheetNames);
        reader.process(file);
    }

    /**
     * 传入需要转换的Excel的InputStream以及sheetName，内部进行每一行的转换
     */
    public static void readBySimple(InputStream inputStream, DataLineListener listener, String... sheetNames) throws Exception {

        // The whole stream is buffered once, and each step gets its own stream over the same
        // bytes.
        byte[] bytes = IOUtils.toByteArray(inputStream);
        Reader reader = getReaderList(null, new ByteArrayInputStream(bytes), listener, sheetNames);
        reader.process(new ByteArrayInputStream(bytes));
    }

    /**
     * Factory for plain sheet-name reads. No Property is resolved; each name maps to the constant
     * ExConst.RESULT_LINE_LIST instead.
     */
    private static Reader getReaderList(File file, InputStream inputStream,DataLineListener lineListener, String... sheetNames) throws Exception {
        if (lineListener == null) {
            throw new IllegalArgumentException("DataLineListener 不可为空！");
        }

        // Only a null array is rejected; an empty array gives an empty map.
        if (sheetNames == null) {
            throw new IllegalArgumentException("sheetNames 不可为空！");
        }
        Reader reader = ExCommonUtil.choiceExcelReader(file,inputStream);

        lineListener.init();
        reader.setDataLineListener(lineListener);
        //获取所有待读取信息
        Map<String, Object> sheetNameMap = new HashMap<>();
        for (String sn : sheetNames) {
            // isNotEmpty skips null and empty names, so ("", "Data", null) leaves a single entry
            // for "Data". Repeated names collapse into one entry.
            if (StringUtils.isNotEmpty(sn)) {
                sheetNameMap.put(sn, ExConst.RESULT_LINE_LIST);
            }
        }
        reader.setSheetNameMap(sheetNameMap);
        return reader;
    }
}
