/* Stand-in for the CyvoDex IRIS driver, which no registry serves: the driver's log file. This stand-in logs nothing. */
package com.cyvodex.jdbc;

public class LogFileStream {
}
