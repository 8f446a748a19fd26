package standin.parts;

import standin.StandInServer;

/** The old sales screens' XML API (outlets, patrol, plans, products, sales, competition, old customers). */
class CustomerSalesFaces {

    private final CustomerFaces customers;

    CustomerSalesFaces(CustomerFaces customers) {
        this.customers = customers;
    }

    void register(StandInServer server) {
    }
}
