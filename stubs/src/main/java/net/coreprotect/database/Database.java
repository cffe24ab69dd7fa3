// Stand-in of CoreProtect (stubs/, no registry serves it): only what TCE calls; it prints and keeps what it logs.
package net.coreprotect.database;

/** Present because TCE looks up a legacy method on it; this version has none. */
public class Database {
}
