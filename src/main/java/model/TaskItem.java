package model;

/**
 * A homework task in the teacher's task list; the task lists are parsed into these, so both the
 * teacher and the student screens can read them.
 */
public class TaskItem extends TaskEntity {

    public TaskItem(String taskId, String taskName) {
        super(taskId, taskName);
    }
}
