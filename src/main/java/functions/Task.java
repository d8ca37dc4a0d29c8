package functions;

/**
 * A unit of work that a background thread runs. The calendar tasks reply themselves and return
 * UnitValue.INSTANCE.
 */
public interface Task {
    Object call();
}
