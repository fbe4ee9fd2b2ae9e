// Stand-in for the PDF viewer library's FileUtil (the library is on no registry).
package es.voghdev.pdfviewpager.library.util;

public class FileUtil {

    /** "http://host/a/b.pdf?x=1" -> "b.pdf" */
    public static String extractFileNameFromURL(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
