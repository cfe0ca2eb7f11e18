// Stand-in for Play services code that can't be had here (app/telemetry uses it): the callback
// side of a task, which completes it.
package tasks;

public final class GraphicsLayerLambda {
    public final DetailMenuButtonUpdater task = new DetailMenuButtonUpdater();

    public void setResult(Object result) {
        task.result = result;
        task.complete = true;
    }
}
