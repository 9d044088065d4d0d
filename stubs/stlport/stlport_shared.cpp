// Stand-in for libstlport_shared.so, the old Android NDK's C++ runtime, which the effect screens
// load before mylibrary (stubs/: it is not served here). mylibrary is built against the machine's
// own C++ runtime, so this library is empty: it only lets the load succeed.
