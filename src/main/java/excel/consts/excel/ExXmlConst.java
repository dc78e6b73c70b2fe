/*
 * Holds the element and attribute names matched when reading a sheet's XML with a SAX parser,
 * along with the parser class to load and the reference of the top-left cell.
 */
package excel.consts.excel;

public final class ExXmlConst {
    private ExXmlConst() {

    }

    /**
     * This names the Xerces SAX parser class, so Xerces has to be on the classpath.
     */
    public static final String XML_READER_FAC = "org.apache.xerces.parsers.SAXParser";//这个是要引入xerces的jar包的
    public static final String RID_PREFIX = "rId";


    public static final String DIMENSION = "dimension";
    public static final String DIMENSION_REF = "ref";

    // cell
    public static final String CELL_TAG = "c";


    // cell attr
    public static final String CELL_ATTR_TAG_R = "r";
    public static final String CELL_TAG_VALUE_T = "t";
    public static final String CELL_TAG_VALUE_T$S = "s";

    public static final String CELL_TAG_VALUE_S = "s";
    // cell tag
    public static final String CELL_TAG_INLINE_STR = "t";
    public static final String CELL_VALUE_TAG = "v";
    public static final String CELL_FORMULA_TAG = "f";

    /**
     * Both constants describe the top-left cell, and columns are counted from 1.
     */
    public static final String FIRST_CELL_ID = "A1";
    public static final int FIRST_CELL_COL = 1;

    // row
    public static final String ROW_TAG = "row";
    public static final String SHEET_TAG = "worksheet";

}
