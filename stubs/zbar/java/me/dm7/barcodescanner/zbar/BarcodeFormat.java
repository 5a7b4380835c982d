// Stand-in for the ZBar barcode scanner library (me.dm7.barcodescanner.zbar). The real scanner
// needs a device: it drives the camera and decodes frames with ZBar native libraries built for
// phones only, neither of which exists on this JVM/Robolectric build.
package me.dm7.barcodescanner.zbar;

/** A barcode symbology, known by its name. */
public final class BarcodeFormat {

    /** The symbology is not known (the stand-in view has no decoder to tell). */
    public static final BarcodeFormat NONE = new BarcodeFormat("NONE");
    public static final BarcodeFormat EAN13 = new BarcodeFormat("EAN13");
    public static final BarcodeFormat CODE128 = new BarcodeFormat("CODE128");
    public static final BarcodeFormat QRCODE = new BarcodeFormat("QRCODE");

    private final String name;

    private BarcodeFormat(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
