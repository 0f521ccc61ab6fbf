/*
 * Lists customer variants, each fixing whether the wheel setup section is enabled and which
 * customization type applies. Only FLYKLY and KOSTKA enable the wheel setup section, and every
 * constant uses SKIN.
 */
package it.zalvanex.bikesdk.enums;

public enum Customer {


    UNKNOWN(false, CustomizationType.SKIN),
    SPARTA(false, CustomizationType.SKIN),
    VITTORIA(false, CustomizationType.SKIN),
    FIXIE(false, CustomizationType.SKIN),
    ORTLER(false, CustomizationType.SKIN),
    COOPER(false, CustomizationType.SKIN),
    VELLO(false, CustomizationType.SKIN),
    FLYKLY(true, CustomizationType.SKIN),
    KOSTKA(true, CustomizationType.SKIN),
    ZALVANEX(false, CustomizationType.SKIN);

    private boolean wheelSetupSectionEnabled = false;
    private CustomizationType customizationType = CustomizationType.SKIN;

    /**
     * Kind of customization for a customer, read through getCustomizationType.
     */
    public enum CustomizationType{

        SKIN, STRUCTURE
    }

    private Customer(boolean wheelSetupSectionEnabled, CustomizationType customizationType) {
        this.wheelSetupSectionEnabled = wheelSetupSectionEnabled;
        this.customizationType = customizationType;
    }

    public boolean isWheelSetupSectionEnabled() {
        return wheelSetupSectionEnabled;
    }

    public CustomizationType getCustomizationType() {
        return customizationType;
    }
}
