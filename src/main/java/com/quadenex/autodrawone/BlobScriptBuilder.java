/*
 * Builds a JavaScript snippet that fetches a URL as a blob inside the page, reads it back as a
 * data URL, strips a PNG data-URL prefix and passes the remaining base64 text to the page's
 * android bridge object.
 */
package com.quadenex.autodrawone;

public class BlobScriptBuilder {
    public static String buildDownloadScript(String downloadUrl) {
        String template = "var xhr = new XMLHttpRequest;\n" +
                "xhr.responseType = 'blob';\n" +
                "\n" +
                "xhr.onload = function() {\n" +
                "   var recoveredBlob = xhr.response;\n" +
                "\n" +
                "   var reader = new FileReader;\n" +
                "\n" +
                "   reader.onload = function() {\n" +
                "     var blobAsDataUrl = reader.result;\n" +
                "     window.android.canvasToImage(blobAsDataUrl.replace(\"data:image/png;base64,\", \"\"));\n" +
                "   };\n" +
                "\n" +
                "   reader.readAsDataURL(recoveredBlob);\n" +
                "};\n" +
                "\n" +
                "xhr.open('GET', 'blob_tt');\n" +
                "xhr.send();";

        // The URL goes in verbatim between single quotes with no escaping; if the blob is not PNG
        // the prefix does not match and the whole data URL is passed on.
        return template.replace("blob_tt", downloadUrl);
    }
}
