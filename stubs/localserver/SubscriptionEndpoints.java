package localserver;

import com.google.gson.JsonObject;

import java.util.Map;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;
import static localserver.ApiServer.map;

/**
 * Subscription prices, renewals and upgrades: api/Service/GetStaticConfigurations, api/V2/GetPlanData2,
 * api/Service/UpdateSubscription2 and UpdateSubscriptionById2 (and their USD forms); and the payment
 * gateway's page home/PayByToken[USD], which cannot take a payment here: it answers unpaid unless
 * test code has marked the order paid.
 */
public class SubscriptionEndpoints {

    /** The dynamic link the gateway sends the payer back to the app with. */
    static final String RETURN_LINK = "https://digitaldriver.page.link/payment";

    public static void register(ApiServer s, Store st) {
        s.on("api/Service/GetStaticConfigurations", r -> staticConfigurations(st, r));
        s.on("api/V2/GetPlanData2", r -> planData(st, r));
        s.on("api/Service/UpdateSubscription2", r -> update(st, r, "BDT", false));
        s.on("api/Service/UpdateSubscriptionById2", r -> update(st, r, "BDT", true));
        s.on("api/Service/UpdateSubscription2USD", r -> update(st, r, "USD", false));
        s.on("api/Service/UpdateSubscriptionById2USD", r -> update(st, r, "USD", true));
        s.on("home/PayByToken", r -> pay(st, r, "BDT"));
        s.on("home/PayByTokenUSD", r -> pay(st, r, "USD"));
    }

    /** Form Phone, AuthToken, apiKey: the price list as getStaticConfigurationsRes. */
    static Object staticConfigurations(Store st, Request r) {
        if (st.authed(r.get("Phone"), r.get("AuthToken")) == null) {
            return authFailed();
        }
        return data("Success", true, "Status", "OK", "Note", "OK",
                "staticConfigurations", st.staticConfigurations(),
                "GeneralCashBackJson", st.seed().get("GeneralCashBackJson").getAsString());
    }

    /** Form Phone, AuthToken, apiKey: the biker plans' fees and accidental coverage as GetPlanDataRes. */
    static Object planData(Store st, Request r) {
        if (st.authed(r.get("Phone"), r.get("AuthToken")) == null) {
            return authFailed();
        }
        Map<String, Object> m = map("Success", true, "Status", "OK", "Note", "OK");
        JsonObject plan = st.seed().getAsJsonObject("planData");
        for (String key : plan.keySet()) {
            m.put(key, plan.get(key));
        }
        return map("Data", m);
    }

    /**
     * Form Phone, AuthToken, apiKey, DriveSafeSubscriptionPlan, HasDigitalDriverFullSolution,
     * preSetteledCustomerPrice (and preSetteledCustomerPriceUSD); the subscriber is DriverPhone, or
     * with ById the user DriverId with the package DriveSafeSubscriptionType. Records an order for
     * a paid plan that waits for the gateway, answered as UpdatePackageRes (LoginToken, OrderId).
     */
    static Object update(Store st, Request r, String currency, boolean byId) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.User customer = byId ? st.userById(r.getInt("DriverId")) : st.user(r.get("DriverPhone"));
        if (customer == null || (customer != u && !u.phone.equals(customer.ownerPhone))) {
            return fail("NOT_YOUR_DRIVER");
        }
        Integer type = byId ? r.getInt("DriveSafeSubscriptionType") : st.orderedPackageType(customer.packageType);
        JsonObject service = st.serviceSelling(type);
        if (service == null) {
            return fail("UNKNOWN_PACKAGE");
        }
        JsonObject plan = st.plan(r.getInt("DriveSafeSubscriptionPlan"));
        if (plan == null || plan.has("Free")) {
            return fail("UNKNOWN_PLAN");
        }
        Double price = r.getDouble(currency.equals("USD") ? "preSetteledCustomerPriceUSD" : "preSetteledCustomerPrice");

        Store.Order o = new Store.Order();
        o.phone = u.phone;
        o.customerPhone = customer.phone;
        o.service = service.get("Id").getAsInt();
        o.packageType = type;
        o.plan = plan.get("Id").getAsInt();
        o.price = price == null ? 0.0 : price;
        o.currency = currency;
        o.request = ApiServer.GSON.toJsonTree(r.form).getAsJsonObject();
        st.addOrder(o);
        return data("Success", true, "Note", "PAYMENT_PENDING", "Status", "OK",
                "LoginToken", o.paymentToken, "OrderId", o.id);
    }

    /**
     * The gateway's page for query Token and RequestId: the order's payment state and the link
     * back to the app with payment=1 (paid) or 0.
     */
    static Object pay(Store st, Request r, String currency) {
        Integer id = r.getInt("RequestId");
        Store.Order o = id == null ? null : st.order(id);
        if (o == null || !o.paymentToken.equals(r.get("Token")) || !o.currency.equals(currency)) {
            return fail("UNKNOWN_PAYMENT");
        }
        int paid = o.paid ? 1 : 0;
        return map("RequestId", o.id, "payment", paid,
                "ReturnLink", RETURN_LINK + "?RequestId=" + o.id + "&payment=" + paid);
    }
}
