/*
 * Static helpers with no shared state: two linear searches that return the first matching array
 * index, a converter from the letter part of a cell reference to a zero-based column index, and a
 * factory that picks an Excel reader for a file or stream.
 */
package excel.util;

import excel.consts.type.ExcelType;
import excel.read.Reader;
import excel.read.xls.XlsReader;
import excel.read.xlsx.XlsxReader;

import java.io.File;
import java.io.InputStream;

import org.apache.poi.poifs.filesystem.DocumentFactoryHelper;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.IOUtils;

public class ExCommonUtil {
    /**
     * 获取数组中第一次在该元素的 下标
     *
     * @param arr 数组
     * @param key 判断数据
     */
    public static <T extends Comparable> int indexArrCompare(T[] arr, T key) {
        // A match means compareTo returns 0, not equals. Null elements are skipped when key is
        // non-null, and a null key finds the first null element. A null or empty array, or no
        // match, gives -1.
        int len;
        if (arr != null && (len = arr.length) != 0) {
            if (key == null) {
                for(int i = 0; i < len; ++i) {
                    if (arr[i] == null) {
                        return i;
                    }
                }
            } else {
                for(int i = 0; i < len; ++i) {
                    if (arr[i] != null
                            &&  arr[i].compareTo(key)==0) {
                        return i;
                    }
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    public static <T> int indexArrEqueal(T[] arr, T key) {
        int len;
        // Same search with equals: for {"a", null, "b"}, key "b" gives 2 and key null gives 1.
        if (arr != null && (len = arr.length) != 0) {
            if (key == null) {
                for(int i = 0; i < len; ++i) {
                    if (arr[i] == null) {
                        return i;
                    }
                }
            } else {
                for(int i = 0; i < len; ++i) {
                    if (arr[i] != null
                            && arr[i].equals(key)) {
                        return i;
                    }
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    /**
     *  根据行列名称获取对应column 的index  start 0
     * @param cellId
     * @return
     */
    public static int rowId2Int(String cellId){
          // firstDigit ends as the index of the first character whose code is below 60, which
          // covers the digits, or as the full length when there are none. Only the characters
          // before it are read as column letters.
          int firstDigit=cellId.length();
              for(int c=0;c<firstDigit;c++){
                  if(cellId.charAt(c)<60){
                      firstDigit=c;
                      break;
                  }
              }

            // Starting at -1 makes the result zero-based. Letters are read right to left as
            // base-26 digits with 'A' worth 1: for "AB12", B adds 2*1 and A adds 1*26, so -1+28 =
            // 27.
            int result=-1;
            for(int i=0;i<firstDigit;i++){
              char ch=cellId.charAt(firstDigit-i-1);
              result+=(ch-65+1)*(int)Math.pow(26,i);
            }

            return   result;

    }


    public static Reader choiceExcelReader(File file,InputStream inputStream) throws Exception {
        // One source is enough; when both are given, the file is the one opened below.
        if(file==null&&inputStream==null){
            throw new IllegalArgumentException("file、inputStream参数 至少一个不为空！");
        }
        ExcelType excelType = ExcelType.valueOf(file, inputStream);
        Reader reader = null;
        // An undetermined type falls back to the XLSX reader.
        if (excelType == null) {
            reader = new XlsxReader();
        } else {
            switch (excelType) {
                case XLS:
                    POIFSFileSystem poifsFileSystem = null;
                    if (file != null) {
                        poifsFileSystem = new POIFSFileSystem(file);
                    } else {
                        poifsFileSystem = new POIFSFileSystem(inputStream);
                    }
                    // An OLE2 container with an EncryptedPackage entry holds an encrypted XLSX, so
                    // it gets the XLSX reader. The decrypted stream is opened with a null password
                    // and only closed, so if decryption fails the exception leaves this method and
                    // no reader is returned.
                    if (poifsFileSystem.getRoot().hasEntry("EncryptedPackage")) {
                        InputStream decryptedStream = null;
                        try {
                            decryptedStream = DocumentFactoryHelper.getDecryptedStream(poifsFileSystem.getRoot(), null);
                            reader = new XlsxReader();
                        } finally {
                            IOUtils.closeQuietly(decryptedStream);
                            poifsFileSystem.close();
                        }
                    } else {
                        reader = new XlsReader();
                        poifsFileSystem.close();
                    }
                    break;
                case XLSX:
                    reader = new XlsxReader();
                    break;
            }
        }
        return reader;


    }



}
