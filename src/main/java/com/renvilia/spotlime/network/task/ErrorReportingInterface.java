package com.renvilia.spotlime.network.task;

// Marker interface: ErrorHandlingAsyncTask keeps a reference to a context
// that implements it
public interface ErrorReportingInterface {

}
