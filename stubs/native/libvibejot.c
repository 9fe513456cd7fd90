/* Plain stand-in of the vendor native library libvibejot.so (not available here): an empty shared
   library so that System.loadLibrary("vibejot") succeeds. The first commit declares no native method;
   the work the library did is done by the Java classes that call it. */
