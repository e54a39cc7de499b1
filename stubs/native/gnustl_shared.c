/*
 * Stand-in for gnustl_shared, the C++ runtime that the native engine (libjaltalio) is linked
 * against and that ActivityMain loads first. The engine's stand-in is plain C and needs nothing
 * from it, so it is empty.
 */
