public final class RenameCallback implements Task {
    private final BrowserController _instance;
    private final FileEntry _file;
    private final int _idx;

    public RenameCallback(BrowserController _instance, FileEntry _file, int _idx) {
        this._instance = _instance;
        this._file = _file;
        this._idx = _idx;
    }

    public final void run(TaskHandle task) {
        try {
            task.beginStep();
            String name = _file.name;
            if (name.endsWith("/")) name = name.substring(0, name.length() - 1);

            String newName;
            if ((newName = this._instance.mid.askText("Переименовать", name, false)) != null) {
                _instance.slots[_idx].renameEntry(_file, newName);
                BrowserController.reloadPanel(_instance, _idx, false);
            }
        } catch (SecurityException e) {
            BrowserController.handleSecurityError(_instance, _idx);
        } catch (Throwable e) {
            _instance.mid.showError(e.getMessage());
        } finally {
            try {
                task.endStep();
            } catch (InterruptedException e) {
            }
        }
    }
}
