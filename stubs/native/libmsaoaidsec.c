/* Plain stand-in of the vendor native library libmsaoaidsec.so (not available here): an empty shared
   library so that System.loadLibrary("msaoaidsec") succeeds. The first commit declares no native method;
   the work the library did is done by the Java classes that call it. */
