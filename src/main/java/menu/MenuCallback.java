package menu;

/** What the rows of an icon's menu do; each row calls one of these. */
public abstract class MenuCallback {
    public abstract void onClose();

    public abstract void onRename();

    public abstract void onUninstall();

    public abstract void onHide();

    public abstract void onRemove();

    public abstract void onDismiss();

    public abstract void onAppInfo();

    public abstract void onIconPack();

    public abstract void onEnable();

    public abstract void onDisable();

    public abstract void onShare();
}
