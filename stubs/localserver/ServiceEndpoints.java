package localserver;

import com.google.gson.JsonObject;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;

/**
 * Subscription orders: api/Service/ServiceRequest (prices in BDT) and api/Service/ServiceRequestUSD,
 * both with a TalladorServiceReq JSON body, answered as ServiceRequestResData; and the fees they
 * are priced from, api/Service/GetStaticConfigurations.
 */
public class ServiceEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/Service/ServiceRequest", r -> order(st, r, "BDT"));
        s.on("api/Service/ServiceRequestUSD", r -> order(st, r, "USD"));
        s.on("api/Service/GetStaticConfigurations", r -> configurations(st, r));
    }

    /** Form Phone, AuthToken, apiKey: the fees and periods (getStaticConfigurationsRes). */
    static Object configurations(Store st, Request r) {
        if (st.authed(r.get("Phone"), r.get("AuthToken")) == null) {
            return authFailed();
        }
        return data("Success", true, "Status", "OK", "Note", "STATIC_CONFIGURATIONS",
                "staticConfigurations", st.staticConfigurations(),
                "GeneralCashBackJson", st.seed().get("GeneralCashBackJson").getAsString());
    }

    /**
     * Records the order. A free plan at price 0 starts the customer's subscription at once; any
     * other order waits for the payment gateway (which answers unpaid here) and gets a payment
     * token (logInToken) and RequestId for the payment page.
     */
    static Object order(Store st, Request r, String currency) {
        Store.User u = st.authed(r.get("phone"), r.get("authtoken"));
        if (u == null) {
            return authFailed();
        }
        if (!st.apiKey().equals(r.get("apikey"))) {
            return fail("INVALID_API_KEY");
        }
        Integer type = r.getInt("DriveSafeSubscriptionType");
        JsonObject service = st.orderService(r.getInt("service"));
        if (service == null || !st.sells(service, type)) {
            return fail("UNKNOWN_SERVICE");
        }
        JsonObject plan = st.plan(r.getInt("DriveSafeSubscriptionPlan"));
        if (plan == null) {
            return fail("UNKNOWN_PLAN");
        }
        String customer = r.get("customerphone");
        if (customer == null || customer.trim().isEmpty()) {
            customer = u.phone;
        }
        Store.User customerUser = st.user(customer);
        if (!customer.equals(u.phone) && (customerUser == null || !u.phone.equals(customerUser.ownerPhone))) {
            return fail("NOT_YOUR_DRIVER");
        }
        Double price = r.getDouble(currency.equals("USD") ? "preSetteledCustomerPriceUSD" : "preSetteledCustomerPrice");

        Store.Order o = new Store.Order();
        o.phone = u.phone;
        o.customerPhone = customer;
        o.service = service.get("Id").getAsInt();
        o.packageType = type;
        o.plan = plan.get("Id").getAsInt();
        o.price = price == null ? 0.0 : price;
        o.currency = currency;
        o.free = plan.has("Free") && plan.get("Free").getAsBoolean()
                && Boolean.TRUE.equals(r.getBool("IsPrepaidWithZeroValue")) && o.price == 0;
        o.request = r.json;
        st.addOrder(o);
        if (o.free) {
            st.subscribe(o);
        }
        return data("Success", true,
                "Note", o.free ? "SUBSCRIBED" : "PAYMENT_PENDING",
                "Status", "OK",
                "logInToken", o.paymentToken,
                "RequestId", o.id,
                "customerFee", (int) Math.round(o.price));
    }
}
