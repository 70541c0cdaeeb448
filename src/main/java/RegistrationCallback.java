/**
 * Task that asks the user for a registration code and checks it through BrowserController. A
 * numeric code that checkCode accepts is stored, clears the pending flag, marks the controller
 * registered, is saved and is confirmed to the user. A rejected or non-numeric code shows a
 * failure alert, with the pending flag as its second argument.
 */
public final class RegistrationCallback implements Task {
    private final BrowserController _instance;

    public RegistrationCallback(BrowserController instance) {
        this._instance = instance;
    }

    public final void run(TaskHandle task) {
        String input;
        if ((input = _instance.mid.askText("Код регистрации", _instance.code, true)) == null) {
            // A cancelled prompt ends quietly when no registration is pending.
            if (!_instance.reg.pending) return;
            _instance.mid.showAlert(
                    "Регистрация провалена!\nНеверный код!",
                    true);
        }

        try {
            int codeVal = Integer.parseInt(input);
            if (_instance.checkCode(codeVal)) {
                _instance.reg.code = codeVal;
                _instance.reg.pending = false;
                _instance.registered = true;
                _instance.saveRegistration();
                _instance.mid.showInfo(
                        "",
                        "Зарегистрировано!\nСпасибо за покупку данного продукта! :-)"
                );
            } else {
                _instance.mid.showAlert(
                        "Регистрация провалена!\nНеверный код!",
                        _instance.reg.pending
                );
            }
        } catch (NumberFormatException e) {
            _instance.mid.showAlert(
                    "Регистрация провалена!\nНеверный код!",
                    _instance.reg.pending
            );
        }
    }
}
