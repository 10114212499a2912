/*
 * Static helpers for a job. Four checks decide whether the passenger's RE or password is asked at
 * the start or finish, and the price helpers apply the job's discount, add the stopped-time charge
 * and enforce minimum prices. getMinPrice uses calculatePriceTotalWithDiscounts, which in turn
 * uses calculatePriceWithDiscounts.
 */
package br.com.raldazo.taxifonedriver.service;

import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.MathUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;

public class JobService {
    /**
     * Each ask check needs both the job flag and a non-empty value on the passenger, so an enabled
     * flag with no stored RE skips the prompt.
     */
    public static boolean askReStart(Job argsJob, JobPassenger passenger) {
        return argsJob.isAskReStart() && !StringUtil.isNullOrEmpty(passenger.getRe());
    }

    public static boolean askPasswordStart(Job argsJob, JobPassenger passenger) {
        return argsJob.isAskPwdStart() && !StringUtil.isNullOrEmpty(passenger.getPassword());
    }

    public static boolean askReFinish(Job argsJob, JobPassenger passenger) {
        return argsJob.isAskReFinish() && !StringUtil.isNullOrEmpty(passenger.getRe());
    }
    public static boolean askPasswordFinish(Job argsJob, JobPassenger passenger) {
        return argsJob.isAskPwdFinish() && !StringUtil.isNullOrEmpty(passenger.getPassword());
    }


    /**
     * A non-zero percent takes precedence over a fixed value. With a price of 50.00, 10% gives
     * 45.00; with a fixed value of 60 the result is 0, never negative. The result is rounded to
     * two decimals.
     */
    public static double calculatePriceWithDiscounts(Job argsJob,double argsValor) {
        double retorno = argsValor;
        if (LangUtil.valueOrElse(argsJob.getDiscountPercent(), 0.0) != 0) {
            retorno *= (100 - argsJob.getDiscountPercent()) / 100;
        } else if (LangUtil.valueOrElse(argsJob.getDiscountValue(), 0.0 ) != 0) {
            if (retorno < argsJob.getDiscountValue())
                retorno = 0;
            else
                retorno -= argsJob.getDiscountValue();
        }
        return MathUtil.round(retorno,2);
    }

    public static double calculatePriceTotalWithDiscounts(Job argsJob,double argsValor) {
        // The stopped-time charge at the server's current date is added before discounting, so the
        // discount also covers waiting time.
        return calculatePriceWithDiscounts(argsJob,argsValor + argsJob.stoppedTimeCalculatePrice(Preferences.getInstance().getServerDate()));
    }

    /**
     * Unlike calculatePriceWithDiscounts, a non-null percent of 0 returns 0 without consulting the
     * fixed value.
     */
    public static double calculateDiscount(Job argsJob,double argsValor) {
        if (argsJob.getDiscountPercent() != null) {
            return argsValor * (argsJob.getDiscountPercent() / 100);
        } else {
            if (argsJob.getDiscountValue() != null && argsJob.getDiscountValue() != 0) {
                return argsJob.getDiscountValue();
            }
        }
        return 0.0;
    }

    public static double getMinPrice(Job argsJob,double argsValor) {
        double retorno = argsValor;
        if (argsJob.hasDiscount()) {
            double comDesconto = calculatePriceTotalWithDiscounts(argsJob,argsValor);
            if (LangUtil.valueOrElse(argsJob.getMinPriceWithDiscount(), 0.0) > 0) {
                // At or below the discounted floor, the undiscounted price stays. With a floor of
                // 30, a price of 25 stays 25. A price of 40 with 10% off and no stopped time gives
                // the larger of 36 and 30, which is 36.
                if (argsValor > argsJob.getMinPriceWithDiscount()) {
                    retorno = comDesconto > argsJob.getMinPriceWithDiscount() ? comDesconto : argsJob.getMinPriceWithDiscount();
                }
            } else {
                retorno = comDesconto;
            }
        }
        // A positive discountValue2 replaces everything computed above, and the job minimum is
        // still applied afterwards.
        if (LangUtil.valueOrElse(argsJob.getDiscountValue2(), 0.0) > 0 )
            retorno = argsJob.getDiscountValue2();
        // The negated comparison also catches equality, so the final price is never below
        // getMinPrice when that is set.
        if (argsJob.getMinPrice() != null && !(retorno > argsJob.getMinPrice()))
            retorno = argsJob.getMinPrice();
        return MathUtil.round(retorno,2);
    }
}
