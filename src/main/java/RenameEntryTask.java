/**
 * Prompts for a new name for one entry in panel index, renames it through that panel's slot and
 * reloads the panel, reporting failures to the user.
 */
public final class RenameEntryTask implements Task {
    private final BrowserController owner;
    private final FileEntry entry;
    private final int index;

    public RenameEntryTask(BrowserController owner, FileEntry entry, int index) {
        this.owner = owner;
        this.entry = entry;
        this.index = index;
    }

    public final void run(TaskHandle task) {
        try {
            task.beginStep();
            String name = entry.name;
            // Strips one trailing slash, so the prompt text has none.
            if (name.endsWith("/")) name = name.substring(0, name.length() - 1);

            String newName;
            // A null answer skips both the rename and the reload.
            if ((newName = this.owner.mid.askText("Переименовать", name, false)) != null) {
                owner.slots[index].renameEntry(entry, newName);
                BrowserController.reloadPanel(owner, index, false);
            }
        } catch (SecurityException e) {
            BrowserController.handleSecurityError(owner, index);
        } catch (Throwable e) {
            // Other errors, including server messages from renameEntry, are shown to the user
            // through showError.
            owner.mid.showError(e.getMessage());
        } finally {
            try {
                task.endStep();
            } catch (InterruptedException e) {
            }
        }
    }
}
