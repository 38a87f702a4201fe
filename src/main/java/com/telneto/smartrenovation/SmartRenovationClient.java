package com.telneto.smartrenovation;

import com.telneto.smartrenovation.client.AnvilAdvicePanel;
import com.telneto.smartrenovation.client.AnvilAdvisor;
import com.telneto.smartrenovation.client.PanelCanvas;

import java.lang.ref.WeakReference;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Клиентская точка входа: при открытии наковальни подключает к экрану
 * советника и панель подсказок. Совет пересчитывается на клиенте по текущему
 * меню наковальни.
 */
public class SmartRenovationClient implements ClientModInitializer {

    public static final String MOD_ID = "smartrenovation";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Only identity matters here; the weak reference lets a closed anvil screen be collected while
     * it is still the remembered one.
     */
    private static WeakReference<AnvilScreen> lastAnvilScreen = new WeakReference<>(null);

    @Override
    public void onInitializeClient() {
        SmartRenovationConfig.get(); // загрузить конфиг заранее

        // BEFORE_INIT also fires when an open screen is initialised again. Only a different
        // AnvilScreen instance resets the advisor and panel, so advice survives re-inits of the
        // same anvil.
        ScreenEvents.BEFORE_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof AnvilScreen anvilScreen)) {
                return;
            }
            if (!SmartRenovationConfig.get().enabled) {
                return;
            }
            // Новое открытие наковальни — сбросить состояние советника/панели.
            if (lastAnvilScreen.get() != anvilScreen) {
                lastAnvilScreen = new WeakReference<>(anvilScreen);
                AnvilAdvisor.reset();
                AnvilAdvicePanel.reset();
            }

            ScreenEvents.afterExtract(screen).register((ignored, extractor, mouseX, mouseY, tickDelta) -> {
                // Frames can be drawn without a player; update() needs one, so such frames skip
                // both advice and panel.
                if (client.player == null) {
                    return;
                }
                // Каждый кадр: пересчитать совет по снимку меню и нарисовать панель.
                AnvilAdvisor.update(anvilScreen.getMenu(), client.player);
                AnvilAdvicePanel.render(new PanelCanvas(extractor, client.font), anvilScreen, mouseX, mouseY,
                        AnvilAdvisor.current());
            });

            // Клик, обработанный панелью, не передаётся экрану.
            ScreenMouseEvents.allowMouseClick(screen).register((ignored, mouse) ->
                    !AnvilAdvicePanel.onClick(mouse.x(), mouse.y()));
        });
    }
}
