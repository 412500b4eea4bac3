/* Stand-in for the Adjust SDK's LogLevel (attribution is not rebuilt here). */
package com.adjust.sdk;

public enum LogLevel {
    SUPRESS
}
