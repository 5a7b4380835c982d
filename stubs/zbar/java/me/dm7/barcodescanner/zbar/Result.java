// Stand-in for the ZBar barcode scanner library (me.dm7.barcodescanner.zbar). The real scanner
// needs a device: it drives the camera and decodes frames with ZBar native libraries built for
// phones only, neither of which exists on this JVM/Robolectric build.
package me.dm7.barcodescanner.zbar;

/** A scanned code: its text and its symbology. */
public class Result {

    private String contents;
    private BarcodeFormat barcodeFormat;

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }

    public void setBarcodeFormat(BarcodeFormat format) {
        barcodeFormat = format;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }
}
