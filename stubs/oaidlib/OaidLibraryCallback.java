// Plain stand-in of the Android_CN_OAID library's IGetter, under the name the code gives it (oaidlib).
package oaidlib;

public interface OaidLibraryCallback {

    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception error);
}
