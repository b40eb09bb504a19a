package com.evrivo.oald.widget;

/**
 * Интерфейс для обратного вызова переключения окна
 */
public interface SwitcherListener {
    /**
     * Метод, в котором можно отреагировать на переключение предыдущего
     * и последующего
     *
     * @param direction - true - свайп влево; false - свайп вправо
     * @param distance  - горизонтальное смещение драга
     */
    void onSwitch(boolean direction, float distance);

}
