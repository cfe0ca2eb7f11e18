// Stand-in for Play services code that can't be had here (app/telemetry uses it): the task that a
// call returns, complete once the call has run, with its result.
package tasks;

public final class DetailMenuButtonUpdater {
    public volatile boolean complete;
    public volatile Object result;
}
