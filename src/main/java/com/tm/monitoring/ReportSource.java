package com.tm.monitoring;

/**
 * Describes a report by category and payload, with a builder that assembles it.
 */
public interface ReportSource {
    String getCategory();

    String getPayload();

    ReportBuilder getBuilder();

    interface ReportBuilder {
        StringBuilder buildReport();
    }
}
